package laf.application.dao.transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.foundation.persistent.db.dao.LConnectionManager;

/**
 * [LAF PROJECT - DAO] Transaction Manager.<BR>
 */
public class LTransactionManager
{

    /**
     * Holds one Connection per spec name, so all work under a spec shares one connection until
     * close() is called.
     */
    private HashMap connections;

    public LTransactionManager() {
        this.connections = new HashMap();
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Returns the cached connection of the spec, opening one on first use.<BR>
     * @param dbSpec
     * @return Connection
     * @throws Exception
     */
    public Connection getConnection(String dbSpec)
        throws Exception
    {
        // A cached Connection is returned without checking whether it is still open.
        if (this.connections.containsKey(dbSpec)){
            return (Connection)this.connections.get(dbSpec);
        } else {
            Connection conn = null;
            // If opening fails, the exception propagates before put, so nothing is cached for the
            // spec.
            conn = LConnectionManager.getConnection(dbSpec);
            this.connections.put(dbSpec, conn);
            return conn;
        }
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Closes every cached connection and clears the cache.<BR>
     * @throws Exception
     */
    public void close()
        throws Exception{
        String key = null;
        // closeConnection only reads the map, so iterating the key set here is safe. Clearing
        // happens after the loop to avoid modifying the map mid-iteration.
        for(Iterator itr = this.connections.keySet().iterator();itr.hasNext();){
            key = (String)itr.next();
            closeConnection(key);
        }
        this.connections.clear();
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Closes the connection of the spec.<BR>
     * @param dbSpec
     * @throws Exception
     */
    private void closeConnection(String dbSpec)
        throws Exception
    {
        Connection conn = (Connection) this.connections.get(dbSpec);
        try {
            // Connections that are already closed are skipped. A close failure is only logged, so
            // the remaining connections are still closed.
            if ((conn != null) && (!conn.isClosed()))
                conn.close();
        } catch (SQLException e1) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
            ,"closeConnection(String dbSpec)"
            ,"Exception occured while connection close : " + e1));
        }
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Commits every cached connection.<BR>
     * @throws Exception
     */
    public void commit()
        throws Exception
    {
        String key = null;
        // Each connection commits on its own. An exception stops the loop, leaving earlier
        // connections committed and later ones uncommitted.
        for (Iterator itr = this.connections.keySet().iterator(); itr.hasNext(); ) {
            key = (String)itr.next();
            Connection conn = (Connection) this.connections.get(key);
            conn.commit();
        }
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Rolls back every cached connection.<BR>
     * @throws Exception
     */
    public void rollback()
        throws Exception
    {
        String key = null;
        // Rollback is per connection as well. An exception stops the loop, and later connections
        // are not rolled back.
        for(Iterator itr = this.connections.keySet().iterator();itr.hasNext();){
            key = (String)itr.next();
            Connection conn = (Connection) this.connections.get(key);
            conn.rollback();
        }
    }
}

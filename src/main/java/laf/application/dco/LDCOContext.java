/*
 * Holds named LDCOStatement, LParameterItems and LResultItems objects in maps and runs the
 * statements against connections from one configured data source. Each execute method looks up a
 * statement by id. It then uses this thread's transaction connection if startTransaction stored
 * one in the ThreadLocal; otherwise it opens a connection and closes it when the call ends. The
 * data source type and name must be set before any connection is opened. A transaction lasts from
 * startTransaction or startNewTransaction until commitTransaction or rollbackTransaction, and both
 * of those close the connection and clear the thread's slot.
 */
package laf.application.dco;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.foundation.persistent.db.connection.LDataSourcePool;
import laf.support.collection.LData;
import laf.support.collection.LDataProtocol;
import laf.support.collection.LMultiData;

/**
 * DCOContext는 LDCOStatement, LParameterItems, LResultItems를 포함하는 context 이다.
 */
public class LDCOContext {

	/**
	 * Each of the three maps is keyed by the item's own getName(). The add methods refuse a second
	 * entry under a name already present, and the get methods throw when a name is absent, so each
	 * name maps to exactly one object.
	 */
	private Map statements = new HashMap();
	private Map resultItems = new HashMap();
	private Map parameterItems = new HashMap(); 
	/**
	 * These are plain fields, not per-thread, so every thread using this context connects to the
	 * same data source; both must be set before any method that opens a connection.
	 */
	private String dataSourceName;
	private String dataSourceTypeName;
	
    // startTransaction() 호출 시 현재 쓰레드의 connection을 보관한다.
    // Thread Local의 thread id마다 connection을 가진다.
    private ThreadLocal transactionConnection = new ThreadLocal();
    
    public String getCurrentDataSourceTypeName() {
        return dataSourceTypeName;
    }
    
    public void setCurrentDataSourceTypeName(String dataSourceTypeName) {
        this.dataSourceTypeName = dataSourceTypeName;
    }
    

	/**
	 * A missing id is logged and raised as LAF_DCO_001 rather than returning null, so callers
	 * never receive a null statement.
	 */
	public LDCOStatement getDCOStatement(String id) throws LDCOContextException {
		if(!statements.containsKey(id)){
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"getDCOStatement(String name)",
					"LAF_DCO_001",
					"This LDCOContext does not contain an DCOStatement named '"+id+"'.")
				);
			throw new LDCOContextException("LAF_DCO_001", "This LDCOContext does not contain an DCOStatement named '"+id+"'.");
		}
		return (LDCOStatement)statements.get(id);
	}

	/**
	 * The key comes from the statement itself; a duplicate is logged and rejected with
	 * LAF_DCO_002, and the existing entry is kept.
	 */
	public void addDCOStatement(LDCOStatement dcoStatement) throws LDCOContextException {
		if(statements.containsKey(dcoStatement.getName())){
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"addDCOStatement(LDCOStatement dcoStatement)",
					"LAF_DCO_002",
					"This LDCOContext already contains an DCOStatement named '"+dcoStatement.getName()+"'.")
				);
			throw new LDCOContextException("LAF_DCO_002", "This LDCOContext already contains an DCOStatement named '"+dcoStatement.getName()+"'.");
		}
		statements.put(dcoStatement.getName(), dcoStatement);
	}	

	/**
	 * Uses the same lookup rule as getDCOStatement, with LAF_DCO_003 for an unknown id.
	 */
	public LParameterItems getParameterItems(String parameterItemsID) throws LDCOContextException {
		if(!parameterItems.containsKey(parameterItemsID)){
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"getParameterItems(String name)",
					"LAF_DCO_003",
					"This LDCOContext does not contain an ParameterItems named '"+parameterItemsID+"'.")
				);
			throw new LDCOContextException("LAF_DCO_003", "This LDCOContext does not contain an ParameterItems named '"+parameterItemsID+"'.");
		}
		return (LParameterItems)parameterItems.get(parameterItemsID);
	}

	public void addParameterItems(LParameterItems parameterItems) throws LDCOContextException {
		// The this. prefix separates the map field from the parameter of the same name; a
		// duplicate name is rejected with LAF_DCO_004.
		if(this.parameterItems.containsKey(parameterItems.getName())){
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"addParameterItems(LParameterItems parameterItems)",
					"LAF_DCO_004",
					"This LDCOContext already contains an ParameterItems named '"+parameterItems.getName()+"'.")
				);
			throw new LDCOContextException("LAF_DCO_004", "This LDCOContext already contains an ParameterItems named '"+parameterItems.getName()+"'.");
		}
		this.parameterItems.put(parameterItems.getName(), parameterItems);
	}	

	/**
	 * Unknown ids raise LAF_DCO_005, following the same pattern as the other lookups.
	 */
	public LResultItems getResultItems(String id) throws LDCOContextException {
		if(!resultItems.containsKey(id)){
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"getResultItems(String name)",
					"LAF_DCO_005",
					"This LDCOContext does not contain an ResultItems named '"+id+"'.")
				);
			throw new LDCOContextException("LAF_DCO_005", "This LDCOContext does not contain an ResultItems named '"+id+"'.");
		}
		return (LResultItems)resultItems.get(id);
	}

	public void addResultItems(LResultItems resultItem) throws LDCOContextException {
		// A duplicate name is rejected with LAF_DCO_006 before put, so an earlier LResultItems is
		// never silently replaced.
		if(resultItems.containsKey(resultItem.getName())){
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"addResultItems(LResultItems resultItem)",
					"LAF_DCO_006",
					"This LDCOContext already contains an ResultItems named '"+resultItem.getName()+"'.")
				);
			throw new LDCOContextException("LAF_DCO_006", "This LDCOContext already contains an ResultItems named '"+resultItem.getName()+"'.");
		}
		resultItems.put(resultItem.getName(), resultItem);
	}
	

    public String getCurrentDataSourceName() {
        return dataSourceName;
    }
    
    public void setCurrentDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }
    
    private Connection getConnectionFromCurrentDataSource()
    	throws LDCOContextException, SQLException {
    	
		Connection conn = null;
       	// Matching is exact and case-sensitive, so only "jndi" or "jdbc" is accepted; "JDBC" falls
       	// to the LAF_DCO_007 branch. A null type name makes this equals call throw
       	// NullPointerException.
       	if(getCurrentDataSourceTypeName().equals("jndi")){
       		conn = LDataSourcePool.getInstance().
       				getJNDIConnection(getCurrentDataSourceName());
       	}
       	else if(getCurrentDataSourceTypeName().equals("jdbc")){
       		conn = LDataSourcePool.getInstance().
					getJDBCConnection(getCurrentDataSourceName());
       	}
       	else{
       		LLog.lafj.println(
       			LLogUtils.toDefaultLogForm(
       				getClass().getName(),
					"getConnectionFromCurrentDataSource()",
					"LAF_DCO_007",
					"LDCOContext cannot recognize the target DataSource Type : "+
						getCurrentDataSourceTypeName())
       			);
       		throw new LDCOContextException(
       			"LAF_DCO_007", "LDCOContext cannot recognize the target DataSource Type : "+getCurrentDataSourceTypeName());
       	}
       	// The caller takes ownership of this connection: it is either stored as the thread's
       	// transaction or closed in an execute method's finally block.
       	return conn;
    }
 	
    /**
     * Null and already-closed connections are skipped, which lets commit and rollback close the
     * same connection twice without error.
     */
    private void closeConnection(Connection conn) throws SQLException {
    	if(conn!=null && !conn.isClosed()){
			conn.close();
		}
    }
    
    /**
     * 현재 쓰레드에 등록되었다면 정해진 트랜잭션이 존재한다.
     */
    private Connection getTransactionConnection() {
        return (Connection)transactionConnection.get();
    }

    /**
     * 현재 쓰레드가 TX가 이미 있으면 아무일도 안한다.
     * 만약 트랜잭션이 없으면 새로 만든다. 그리고 등록한다.
     */
    public void startTransaction() throws LDCOContextException, SQLException {
    	
    	// Calling this again while a transaction is open reuses the stored connection, so nested
    	// callers on one thread share a single transaction.
    	if (getTransactionConnection() == null) {
    		
    		Connection connection = getConnectionFromCurrentDataSource();
    		// With auto-commit off, every statement run on this connection waits for
    		// commitTransaction or rollbackTransaction.
    		if(connection.getAutoCommit()) {
    			connection.setAutoCommit(false);
    		}
    		// The connection is visible only to the current thread; another thread calling an
    		// execute method gets its own short-lived connection instead.
    		this.transactionConnection.set(connection);
    	}
    }

	public void startNewTransaction() throws LDCOContextException, SQLException {
		
		// Unlike startTransaction, an existing transaction on this thread is an error
		// (LAF_DCO_008) here instead of being joined.
		if(getTransactionConnection()!=null){
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"startNewTransaction()",
					"LAF_DCO_008",
					"A transaction is already started in DCOContext. "+
					"Call DCOContext.commit() or DCOContext.rollback() before starting another one.")
				);
			throw new LDCOContextException("LAF_DCO_008", 
				"A transaction is already started in DCOContext. "+
				"Call DCOContext.commit() or DCOContext.rollback() before starting another one.");
		}
		
		this.startTransaction();
	}

    /**
     * 현재 쓰레드의 트랜잭션을 찾아야 한다.
     */
    public void commitTransaction() throws LDCOContextException {
        
		try {	
			
			Connection connection = getTransactionConnection();
			// Committing without a started transaction is an error, whereas rollbackTransaction
			// does nothing in that case. This LDCOContextException is not a SQLException, so it
			// bypasses the catch below, but the finally block still clears the slot.
			if (connection == null) {
				LLog.lafj.println(
					LLogUtils.toDefaultLogForm(
						getClass().getName(),
						"commitTransaction()",
						"LAF_DCO_009",
						"No transaction was started in LDCOContext.  "+
						"Call LDCOContext.startTransaction() first.")
					);
				throw new LDCOContextException("LAF_DCO_009", 
					"No transaction was started in LDCOContext.  "+
					"Call LDCOContext.startTransaction() first."
					);
			}
			
			// The connection is closed right after commit; the later close in the finally block is
			// then skipped by the isClosed check.
			connection.commit();
			closeConnection(connection);
			
		} catch (SQLException e) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"commitTransaction()",
					"LAF_DCO_010",
					"Commit Transaction Failed in LDCOContext. : "+e)
				);
			throw new LDCOContextException("LAF_DCO_010", 
				"Commit Transaction Failed in LDCOContext.", e);
		} finally {
			// The connection is closed and the thread's slot cleared even when the commit fails,
			// so the next startTransaction on this thread opens a fresh connection.
			try { closeConnection(getTransactionConnection()); } catch (SQLException e) { }
			transactionConnection.set(null);
		}
    }



    /**
     * Rollback의 경우 thread 자원을 반납해야 한다.
     */
    public void rollbackTransaction() throws LDCOContextException {
        
		try {	
			
			Connection connection = getTransactionConnection();
			// With no transaction on this thread the call does nothing, so rolling back after a
			// failed or never-started transaction does not throw.
			if (connection != null) {		
				connection.rollback();
				closeConnection(connection);
			}
			
		} catch (SQLException e) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					getClass().getName(),
					"rollbackTransaction()",
					"LAF_DCO_011",
					"Rollback Transaction Failed in LDCOContext. : "+e)
				);
			throw new LDCOContextException("LAF_DCO_011", 
				"Rollback Transaction Failed in LDCOContext.", e);
		} finally {
			// The connection is closed and the thread's slot cleared even when the rollback fails.
			try { closeConnection(getTransactionConnection()); } catch (SQLException e) { }
			transactionConnection.set(null);
		}
    }

    /**
     * TX가 없으면 새로 잡아서 Execute 하고 close 해야 한다.
     * DCOStatement의 메소드 중에 Connection 넘겨주는 메소드의
     * 것을 불러야 된다.
     */
	public int executeUpdate(String dcoStatementID, LDataProtocol protocol)
		throws SQLException, LDCOContextException {
		
		// The flag records whether the connection belongs to the thread's transaction. Only a
		// connection opened here is closed afterwards, which leaves a transaction connection open
		// for commitTransaction or rollbackTransaction.
		boolean withTansaction = true;
		// The statement is resolved before any connection is fetched, so an unknown id fails
		// without opening one.
		LDCOStatement statement = getDCOStatement(dcoStatementID);
		Connection connection = getTransactionConnection();
		if (connection==null) { 
			withTansaction = false; 
			connection = getConnectionFromCurrentDataSource();
		}
		
		int updateCount = 0;
		try{
			updateCount = statement.executeUpdate(connection, protocol);
		} finally {
			// This runs even when the statement throws, so a connection opened just for this call
			// is always closed.
			if (!withTansaction) { this.closeConnection(connection); }
		}
		
		return updateCount;
	}

	/**
	 * 전달받은 Connection은 호출자가 close해야 한다.
	 */
	public int executeUpdate(Connection conn, String dcoStatementID, LDataProtocol protocol)
		throws SQLException, LDCOContextException {
		
		// There is no transaction lookup and no close here: the statement runs on the caller's
		// connection under whatever commit mode the caller set.
		return getDCOStatement(dcoStatementID).executeUpdate(conn, protocol);
	}


    /**
     * TX가 없으면 새로 잡아서 Execute 하고 close 해야 한다.
     * DCOStatement의 메소드 중에 Connection 넘겨주는 메소드의
     * 것을 불러야 된다.
     */
	public LData executeQuery(String dcoStatementID, LDataProtocol protocol)
		throws SQLException, LDCOContextException {
		
		// Connection handling is the same as in executeUpdate(String, LDataProtocol): the
		// transaction connection if this thread has one, otherwise a temporary one closed in the
		// finally block.
		boolean withTansaction = true;
		LDCOStatement statement = getDCOStatement(dcoStatementID);
		Connection connection = getTransactionConnection();
		if (connection==null) { 
			withTansaction = false; 
			connection = getConnectionFromCurrentDataSource();
		}
		
		LData result = null;
		try{
			result = statement.executeQuery(connection, protocol);
		} finally {
			if (!withTansaction) { this.closeConnection(connection); }
		}
		
		return result;
	}

	/**
	 * 전달받은 Connection은 호출자가 close해야 한다.
	 */
	public LData executeQuery(Connection conn, String dcoStatementID, LDataProtocol protocol)
		throws SQLException, LDCOContextException {
		
		// Runs the query on the caller's connection without touching this thread's transaction
		// slot.
		return getDCOStatement(dcoStatementID).executeQuery(conn, protocol);
	}

    /**
     * TX가 없으면 새로 잡아서 Execute 하고 close 해야 한다.
     * DCOStatement의 메소드 중에 Connection 넘겨주는 메소드의
     * 것을 불러야 된다.
     */
	public LMultiData executeQueryForMulti(String dcoStatementID, LDataProtocol protocol)
		throws SQLException, LDCOContextException {
		
		// Uses the same borrow-or-open pattern; the statement's multi-row query builds the
		// LMultiData.
		boolean withTansaction = true;
		LDCOStatement statement = getDCOStatement(dcoStatementID);
		Connection connection = getTransactionConnection();
		if (connection==null) { 
			withTansaction = false; 
			connection = getConnectionFromCurrentDataSource();
		}
		
		LMultiData result = null;
		try{
			result = statement.executeQueryForMulti(connection, protocol);
		} finally {
			if (!withTansaction) { this.closeConnection(connection); }
		}
		
		return result;
	}

	/**
	 * 전달받은 Connection은 호출자가 close해야 한다.
	 */
	public LMultiData executeQueryForMulti(Connection conn, String dcoStatementID, LDataProtocol protocol)
		throws SQLException, LDCOContextException {
		
		return getDCOStatement(dcoStatementID).executeQueryForMulti(conn, protocol);
	}

    /**
     * TX가 없으면 새로 잡아서 Execute 하고 close 해야 한다.
     * DCOStatement의 메소드 중에 Connection 넘겨주는 메소드의
     * 것을 불러야 된다.
     */
	public LMultiData executeQueryForMulti(String dcoStatementID, LData data, int start, int count)
		throws SQLException, LDCOContextException {
		
		// This overload passes an LData rather than an LDataProtocol, together with start and
		// count, to the statement's paged query. Its connection handling matches the other
		// executeQueryForMulti.
		boolean withTansaction = true;
		LDCOStatement statement = getDCOStatement(dcoStatementID);
		Connection connection = getTransactionConnection();
		if (connection==null) { 
			withTansaction = false; 
			connection = getConnectionFromCurrentDataSource();
		}
		
		LMultiData result = null;
		try{
			result = statement.executeQueryForMulti(connection, data, start, count);
		} finally {
			if (!withTansaction) { this.closeConnection(connection); }
		}
		
		return result;
	}

	/**
	 * 전달받은 Connection은 호출자가 close해야 한다.
	 */
	public LMultiData executeQueryForMulti(Connection conn, String dcoStatementID, LDataProtocol protocol, int start, int count)
		throws SQLException, LDCOContextException {
		
		// This is the paged variant on a caller-owned connection; start and count are passed to
		// the statement unchanged.
		return getDCOStatement(dcoStatementID).executeQueryForMulti(conn, protocol, start, count);
	}
}

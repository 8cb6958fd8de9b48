/*
 * Hands out database connections by name from one shared instance, either from a DataSource found
 * through JNDI or from DriverManager using the jdbc<name> settings read through LConfiguration.
 * Naming, configuration and driver-loading failures all surface as SQLException with the original
 * exception as cause.
 */
package laf.foundation.persistent.db.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;

/**
 * 이름으로 데이터베이스 연결을 얻는다.
 * 
 * JNDI: 이름으로 찾은 DataSource에서 연결을 얻는다.
 * JDBC: laf.xml의 /configuration/laf/datasource/jdbc&lt;이름&gt;/driver, url, user, password 설정으로
 * DriverManager에서 연결을 얻는다.
 */
public class LDataSourcePool {

    private static final String JDBC_KEY = "/configuration/laf/datasource/jdbc<";

    private static final LDataSourcePool instance = new LDataSourcePool();

    private LDataSourcePool() {
    }

    public static LDataSourcePool getInstance() {
        return instance;
    }

    /**
     * JNDI 이름으로 찾은 DataSource의 연결을 반환한다.
     */
    public Connection getJNDIConnection(String name) throws SQLException {
        try {
            // A new InitialContext is built on each call, and the bound object is cast to
            // DataSource.
            return ((DataSource) new InitialContext().lookup(name)).getConnection();
        } catch (NamingException e) {
            throw new SQLException("Cannot find the DataSource of JNDI name : " + name, e);
        }
    }

    /**
     * laf.xml의 jdbc&lt;이름&gt; 설정으로 연결을 만든다.
     */
    public Connection getJDBCConnection(String name) throws SQLException {
        try {
            LConfiguration conf = LConfiguration.getInstance();
            String prefix = JDBC_KEY + name + ">/";
            String driver = conf.getString(prefix + "driver", null);
            if (driver != null) {
                Class.forName(driver.trim());
            }
            // The url entry is required, so a missing one raises LAF_CNF_004 and becomes an
            // SQLException; a missing user or password is passed as null.
            return DriverManager.getConnection(conf.get(prefix + "url").trim(), conf.getString(prefix + "user", null),
                    conf.getString(prefix + "password", null));
        } catch (LConfigurationException e) {
            throw new SQLException("Cannot read the JDBC settings of : " + name, e);
        } catch (ClassNotFoundException e) {
            throw new SQLException("Cannot load the JDBC driver of : " + name, e);
        }
    }
}

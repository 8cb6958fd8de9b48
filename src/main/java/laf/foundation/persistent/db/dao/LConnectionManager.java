package laf.foundation.persistent.db.dao;

import java.sql.Connection;

import laf.core.config.LConfiguration;
import laf.foundation.persistent.db.connection.LDataSourcePool;

/**
 * DAO가 쓰는 데이터베이스 연결을 spec 이름으로 얻는다.
 * 
 * /configuration/laf/auto-dao/spec&lt;S&gt;/datasource-type (jndi|jdbc, 기본 jdbc)과
 * .../datasource-name (기본 S)을 읽어 LDataSourcePool에서 연결을 얻는다.
 */
public class LConnectionManager {

    public static Connection getConnection(String dbSpec) throws Exception {
        LConfiguration conf = LConfiguration.getInstance();
        String prefix = "/configuration/laf/auto-dao/spec<" + dbSpec + ">/";
        String type = conf.getString(prefix + "datasource-type", "jdbc").trim();
        String name = conf.getString(prefix + "datasource-name", dbSpec).trim();
        if ("jndi".equals(type)) {
            return LDataSourcePool.getInstance().getJNDIConnection(name);
        }
        return LDataSourcePool.getInstance().getJDBCConnection(name);
    }
}

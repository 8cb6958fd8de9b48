/*
 * Binds and reads boolean values wrapped in Boolean; a SQL NULL reads back as false, since JDBC
 * getBoolean returns false for NULL.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class BooleanMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws SQLException {
        pstmt.setBoolean(idx, ((Boolean)value).booleanValue());
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return new Boolean(rst.getBoolean(idx));
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        // Only BIT and BOOLEAN register an OUT type; any other inoutType leaves the parameter
        // unregistered.
        if("BIT".equals(inoutType)){
            cstmt.registerOutParameter(idx, Types.BIT);
        }else if("BOOLEAN".equals(inoutType)){
            cstmt.registerOutParameter(idx, Types.BOOLEAN);
        }        
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
    	return new Boolean(cstmt.getBoolean(idx));
    }
}

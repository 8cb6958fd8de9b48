/*
 * Binds and reads java.sql.Time values and registers OUT parameters as TIME; reads return null for
 * SQL NULL.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

public class TimeMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value)
        throws SQLException
    {
        // value must be a java.sql.Time; a Timestamp or a plain java.util.Date fails the cast.
        pstmt.setTime(idx, (Time)value);
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return rst.getTime(idx);
    }
    
    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.TIME);
    }
	    
    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getTime(idx);
    }
}

/*
 * Binds and reads java.sql.Timestamp values, which carry both date and time of day, and registers
 * OUT parameters as TIMESTAMP; reads return null for SQL NULL.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class TimestampMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value)
        throws SQLException
    {
        // value must be a java.sql.Timestamp; a java.sql.Date fails the cast.
        pstmt.setTimestamp(idx, (Timestamp)value);
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return rst.getTimestamp(idx);
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.TIMESTAMP);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getTimestamp(idx);
    }
}

/*
 * Handles Long values, with BIGINT as the OUT parameter type; reads wrap getLong in Long, so SQL
 * NULL comes back as 0.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LongMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value)
        throws SQLException
    {
        // value must be a non-null Long; an Integer fails the cast rather than widening.
        pstmt.setLong(idx, ((Long)value).longValue());
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return new Long(rst.getLong(idx));
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.BIGINT);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return new Long(cstmt.getLong(idx));
    }
}

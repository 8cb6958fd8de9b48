/*
 * Binds Integer values and reads INTEGER results as Integer objects; JDBC getInt returns 0 for SQL
 * NULL, so a NULL column cannot be told apart from 0 here.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class IntegerMapper implements Mapper
{

    public void setValue(PreparedStatement pstmt, int idx, Object value)
        throws SQLException
    {
        // value must be a non-null Integer; other Number types fail the cast.
        pstmt.setInt(idx, ((Integer)value).intValue());
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return new Integer(rst.getInt(idx));
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.INTEGER);
    }
    
    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return new Integer(cstmt.getInt(idx));
    }
}

/*
 * Handles Float values, registering OUT parameters as REAL, the JDBC single-precision type; reads
 * wrap getFloat in Float, so SQL NULL reads back as 0.0.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class FloatMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value)
        throws SQLException
    {
        // value must be a non-null Float; a Double fails the cast.
        pstmt.setFloat(idx, ((Float)value).floatValue());
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return new Float(rst.getFloat(idx));
    }                

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.REAL);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return new Float(cstmt.getFloat(idx));
    }    
}

/*
 * Binds Short values and registers and reads them as SMALLINT, wrapping results in Short; JDBC
 * getShort returns 0 for SQL NULL, so NULL reads back as 0.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ShortMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value)
        throws SQLException
    {
        // value must be a non-null Short; an Integer fails the cast.
        pstmt.setShort(idx, ((Short)value).shortValue());
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return new Short(rst.getShort(idx));
    }        

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.SMALLINT);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return new Short(cstmt.getShort(idx));
    }    
}

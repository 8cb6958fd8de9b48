/*
 * Binds and reads java.sql.Date values and registers OUT parameters as DATE; reads return null for
 * SQL NULL, as the JDBC getDate methods do.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DateMapper implements Mapper {

    public void setValue(PreparedStatement pstmt, int idx, Object value)
        throws SQLException
    {
        // value must be a java.sql.Date; a java.util.Date that is not one fails the cast.
        pstmt.setDate(idx, (Date)value);
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return rst.getDate(idx);
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.DATE);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getDate(idx);
    }
}

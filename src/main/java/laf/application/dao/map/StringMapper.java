/*
 * Binds and reads character data as String through setString and getString; reads return null for
 * SQL NULL.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class StringMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws SQLException {
        pstmt.setString(idx, (String)value);
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return rst.getString(idx);
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        // CHAR, VARCHAR and LONGVARCHAR are matched exactly and case-sensitively; any other
        // inoutType, such as "VARCHAR2" or "varchar", is registered as VARCHAR.
        if ("CHAR".equals(inoutType))
            cstmt.registerOutParameter(idx, Types.CHAR);
        else if ("VARCHAR".equals(inoutType))
            cstmt.registerOutParameter(idx, Types.VARCHAR);
        else if ("LONGVARCHAR".equals(inoutType))
            cstmt.registerOutParameter(idx, Types.LONGVARCHAR);
        else
            cstmt.registerOutParameter(idx, Types.VARCHAR);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getString(idx);
    }
}

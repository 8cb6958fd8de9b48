/*
 * Binds and reads plain byte arrays through setBytes and getBytes, for binary columns that are not
 * read as BLOBs.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class BytesMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws SQLException {
        pstmt.setBytes(idx, (byte[])value);
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return rst.getBytes(idx);
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        // The type name is matched exactly and case-sensitively against BINARY, VARBINARY and
        // LONGVARBINARY; anything else, e.g. "binary" in lower case, falls back to VARBINARY.
        if ("BINARY".equals(inoutType))
            cstmt.registerOutParameter(idx, Types.BINARY);
        else if ("VARBINARY".equals(inoutType))
            cstmt.registerOutParameter(idx, Types.VARBINARY);
        else if ("LONGVARBINARY".equals(inoutType))
            cstmt.registerOutParameter(idx, Types.LONGVARBINARY);
        else
            cstmt.registerOutParameter(idx, Types.VARBINARY);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getBytes(idx);
    }
}

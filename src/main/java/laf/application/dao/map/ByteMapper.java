/*
 * Binds Byte values and registers and reads them as TINYINT, wrapping results in Byte; a SQL NULL
 * reads back as 0, because JDBC getByte returns 0 for NULL.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ByteMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws SQLException {
        // value must be a non-null Byte.
        pstmt.setByte(idx, ((Byte)value).byteValue());
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return new Byte(rst.getByte(idx));
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.TINYINT);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return new Byte(cstmt.getByte(idx));
    }
}

/*
 * Maps binary LOB values: byte arrays are bound directly with setBytes, and a BLOB column is read
 * back whole into a byte array.
 */
package laf.application.dao.map;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class BlobMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws SQLException {
        pstmt.setBytes(idx, (byte[])value);
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        Blob blob = rst.getBlob(idx);
        // LOB positions start at 1, so this reads the full length; a SQL NULL column gives null.
        if (blob != null)
        	return blob.getBytes(1L, (int)blob.length());
        else
        	return null;
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.BLOB);
    }

    /**
     * Unlike the ResultSet read, an OUT parameter comes back as the Blob object itself.
     */
    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getBlob(idx);
    }
}

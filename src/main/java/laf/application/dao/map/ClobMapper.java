/*
 * Maps character LOB values as Strings: strings are bound through a character stream, and CLOB
 * columns are read back into a String.
 */
package laf.application.dao.map;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ClobMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws SQLException {
    	String strValue = (String)value;
        // value must be a non-null String; its length tells the driver how many characters to read
        // from the reader.
        pstmt.setCharacterStream(idx, new StringReader(strValue), strValue.length());
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
    	Clob clob = null;

    	// column 값이 있는 경우에만 set clob
        if ( (clob = rst.getClob(idx)) != null )
        	return clob.getSubString(1L, (int)clob.length());
        // column 값이 없는 경우에는 null set clob
        else
        	return null;
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
        cstmt.registerOutParameter(idx, Types.CLOB);
    }

    /**
     * An OUT parameter comes back as the Clob object, not as a String like the ResultSet read.
     */
    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getClob(idx);
    }
}

package laf.application.dao.map;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class BigDecimalMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws SQLException {
    	pstmt.setBigDecimal(idx, (BigDecimal)value);
    }

    public Object getValue(ResultSet rst, int idx) throws SQLException {
        return rst.getBigDecimal(idx);
    }

    /**
     * inoutType must not be null, since startsWith is called on it.
     */
    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
    	int scale = 0;
    	// "NUMERIC(" / "DECIMAL(" 뒤의 숫자를 읽어 함께 지정
    	if (inoutType.startsWith("NUMERIC(") || inoutType.startsWith("DECIMAL(")) {
    		// Both prefixes are 8 characters long. The text up to ')' is "precision" or
    		// "precision,scale"; the scale is the number after the comma, 0 without one.
    		String size = inoutType.substring(8, inoutType.indexOf(')'));
    		if (size.indexOf(',') >= 0) scale = Integer.parseInt(size.substring(size.indexOf(',') + 1).trim());
    		cstmt.registerOutParameter(idx, Types.NUMERIC, scale);
    	} else
    		cstmt.registerOutParameter(idx, Types.NUMERIC);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getBigDecimal(idx);
    }
}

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
    		// Both prefixes are 8 characters long. The text up to ')' must be a single integer and
    		// is used as the scale, e.g. "NUMERIC(2)" registers scale 2.
    		cstmt.registerOutParameter(idx, Types.NUMERIC, Integer.parseInt(inoutType.substring(8, inoutType.indexOf(')'))));
    	} else
    		cstmt.registerOutParameter(idx, Types.NUMERIC);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
        return cstmt.getBigDecimal(idx);
    }
}

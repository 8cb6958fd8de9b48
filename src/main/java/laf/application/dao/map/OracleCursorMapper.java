/*
 * Handles Oracle REF CURSOR OUT parameters, which only callable statements return: binding does
 * nothing, and the ResultSet read always returns null.
 */
package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

public class OracleCursorMapper implements Mapper {
    public void setValue(PreparedStatement pstmt, int idx, Object value) throws java.sql.SQLException {}

    public Object getValue(ResultSet rst, int idx) throws java.sql.SQLException {
        return null;
    }

    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException {
    	cstmt.registerOutParameter(idx, OracleTypes.CURSOR);
    }

    public Object getValue(CallableStatement cstmt, int idx) throws SQLException {
    	// The registered cursor is returned as a ResultSet for the caller to iterate.
    	return (ResultSet)cstmt.getObject(idx);
    }
}

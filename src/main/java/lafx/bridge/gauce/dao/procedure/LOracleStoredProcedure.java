/*
 * Handles the ORACLE procedure type, where result sets come back as cursor out parameters rather
 * than as statement results. All three methods run the statement with execute and then read
 * parameters by position using the inherited lists. execute simply reuses executeQuery, and
 * executeUpdate returns out parameters without an update count.
 */
package lafx.bridge.gauce.dao.procedure;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;

import lafx.bridge.gauce.dao.LCommonDao;
import lafx.bridge.gauce.util.LResultSetConverter;

/**
 * Oracle 의 경우 서로 다른 특징정보가이있다
 */
public class LOracleStoredProcedure extends LAbstractStoredProcedure {
	/**
	 * oracle의 경우 call 을 처리하기 위해서 ResultSet을 처리한다.
	 */
	public LData executeQuery(LCommonDao dc, CallableStatement cstmt) throws LException {
		initParameter(dc);
		
		LData result = new LData();
		ResultSet rs = null;
		try {
			// execute is used rather than executeQuery because rows arrive through cursor
			// parameters, not as a returned result set.
			cstmt.execute();
			for (int i = 0; i < keys.size(); i++) {
				// A cursor is recognised by its data type alone, whatever its direction entry
				// says; it is read with getObject, converted, stored under its own key and closed
				// before the next position is read. Example: with keys [cur, total], cur typed
				// ORACLECURSOR and total marked OUTPARAM, cur gets the converted rows of parameter
				// 1 and total gets the value of parameter 2 via getValue.
				if ("ORACLECURSOR".equals(dataTypes.get(i))) {
					rs = (ResultSet) cstmt.getObject(i + 1);
					result.set((String) keys.get(i), LResultSetConverter.toMultiDataForGauce(rs));
					rs.close();
					rs = null;
				} else {
					if ("OUTPARAM".equals(paramTypes.get(i))
							|| "INOUTPARAM".equals(paramTypes.get(i)))
						result.set((String) keys.get(i), dc.getValue(cstmt, i + 1, (String) dataTypes.get(i)));
				}
			}
		} catch (SQLException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"executeQuery(LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007",
					"Error occured while executing Stored Procedure or getting results : " + e));
			throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results",
					e);
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"executeQuery(LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007",
					"Error occured while executing Stored Procedure or getting results : " + e));
			throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results",
					e);
		} finally {
			// Only a cursor whose conversion threw is still open here; a close error is just
			// logged.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
							"executeQuery(LCommonDao dao, CallableStatement cstmt)",
							"Exception Occured while ResultSet close : " + e));
				}
			}
		}
		return result;
	}

	/**
	 * StoredProcedure 의 affected rows return or out parameter get 을 수행한다.
	 * 
	 * @return LData
	 * @throws LException
	 */
	public LData executeUpdate(LCommonDao dc, CallableStatement cstmt) throws LException {
		initParameter(dc);
		
		LData result = new LData();
		try {
			// Unlike the base class, no update-count entry is added, so the result holds only out
			// and in-out parameter values.
			cstmt.execute();
			for (int i = 0; i < keys.size(); i++) {
				if ("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i)))
					result.set((String) keys.get(i), dc.getValue(cstmt, i + 1, (String) dataTypes.get(i)));
			}
		} catch (SQLException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"executeUpdate(LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007",
					"Error occured while executing Stored Procedure or getting results : " + e));
			throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results",
					e);
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"executeUpdate(LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007",
					"Error occured while executing Stored Procedure or getting results : " + e));
			throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results",
					e);
		}

		return result;
	}

	/**
	 * executeQuery 와 동일하게 수행한다.
	 * 
	 * @return LData
	 * @throws LException
	 */
	public LData execute(LCommonDao dc, CallableStatement cstmt) throws LException {
		// Callers of execute get the same cursor-based result as executeQuery, not the
		// multiple-result keys of the base class.
		return executeQuery(dc, cstmt);
	}
}

/*
 * Runs a callable statement in one of three modes and packs what it returns into an LData:
 * converted result sets, update counts, and the values of out and in-out parameters under their
 * configured keys. Each public method first calls initParameter, which copies three parallel lists
 * from the DAO's query argument into the shared fields. It then executes, reads results and reads
 * out parameters by position. Any failure becomes a logged LafException with code LAF_DAO_007.
 */
package lafx.bridge.gauce.dao.procedure;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;

import lafx.bridge.gauce.dao.LCommonDao;
import lafx.bridge.gauce.util.LResultSetConverter;

public abstract class LAbstractStoredProcedure implements LStoredProcedureIF {

	/**
	 * Parallel lists read together: entry i describes JDBC parameter i + 1, giving its result key,
	 * the data type passed to getValue, and its direction such as OUTPARAM or INOUTPARAM. Every
	 * initParameter call overwrites them.
	 */
	protected LinkedList keys, dataTypes, paramTypes;

	/**
	 * Must run before the loops read the fields; the lists are taken as they are, so paramTypes
	 * and dataTypes need at least as many entries as keys.
	 */
	protected void initParameter(LCommonDao dc) {
		LData queryArgument = dc.getQueryMaker().getQueryArgument();
		keys = (LinkedList) queryArgument.get("key");
		dataTypes = (LinkedList) queryArgument.get("type");
		paramTypes = (LinkedList) queryArgument.get("param");
	}

	/**
	 * StoredProcedure 의 result return or out parameter get 을 수행한다.
	 * 
	 * @return LData
	 * @throws LException
	 */
	public LData executeQuery(LCommonDao dc, CallableStatement cstmt) throws LException {
		initParameter(dc);
		
		LData result = new LData();
		ResultSet rs = null;
		try {
			rs = cstmt.executeQuery();
			// The whole first result set is converted and stored under this fixed key, next to the
			// out parameters, which are read only after it has been consumed.
			result.set("STORED_PROCEDURE_SINGLE_RESULTSET", LResultSetConverter.toMultiDataForGauce(rs));

			for (int i = 0; i < keys.size(); i++) {
				// Only out and in-out positions are read, but every entry advances the index. With
				// keys [a, b] and params [IN, OUTPARAM], only b is set, read from parameter 2.
				if ("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i)))
					result.set((String) keys.get(i), dc.getValue(cstmt, i + 1, (String) dataTypes.get(i)));
			}
		} catch (SQLException e) {
			// Both catch blocks log and rethrow the same way, so a JDBC error and any other
			// failure, such as a missing or short parameter list, reach the caller as the same
			// LAF_DAO_007 exception with the original as cause.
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
			// Runs on success and failure alike; a close error is only logged, so it cannot hide
			// the result or an exception already thrown.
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
			int count = cstmt.executeUpdate();
			for (int i = 0; i < keys.size(); i++) {
				if ("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i)))
					result.set((String) keys.get(i), dc.getValue(cstmt, i + 1, (String) dataTypes.get(i)));
			}

			result.set("STORED_PROCEDURE_UPDATE_COUNT", Integer.valueOf(count));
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
	 * Multiple ResultSets or affected rowsreturn or out parameter get 을 수행한다.
	 * 
	 * @return LData
	 * @throws LException
	 */
	public LData execute(LCommonDao dc, CallableStatement cstmt) throws LException {
		initParameter(dc);
		
		LData result = new LData();
		ResultSet rs = null;
		int updateCount = -1;
		try {
			List updateCounts = new ArrayList();
			List multiResultSets = new ArrayList();
			// execute returns true when the first result is a result set; the loop then walks
			// every result in order, with result sets and update counts interleaved.
			boolean isResult = cstmt.execute();
			while (true) {
				if (isResult) {
					rs = cstmt.getResultSet();
					multiResultSets.add(LResultSetConverter.toMultiDataForGauce(rs));
					// Each set is closed and nulled right after conversion, so the finally block
					// only ever closes one whose conversion threw.
					rs.close();
					rs = null;
				} else {
					updateCount = cstmt.getUpdateCount();
					// A non-result with count -1 means no results remain, and this is the loop's
					// only exit. Example: a result set, then 3 rows updated, then the end gives
					// one converted result set and update counts [3].
					if (updateCount == -1)
						break;
					updateCounts.add(Integer.valueOf(updateCount));
				}
				isResult = cstmt.getMoreResults();
			}

			// Out parameters are read only after every result has been walked.
			for (int i = 0; i < keys.size(); i++) {
				if ("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i)))
					result.set((String) keys.get(i), dc.getValue(cstmt, i + 1, (String) dataTypes.get(i)));
			}

			// Both lists are always set, and are empty when the procedure returned no result sets
			// or no counts.
			result.set("STORED_PROCEDURE_MULTIPLE_RESULTSETS", multiResultSets);
			result.set("STORED_PROCEDURE_MULTIPLE_UPDATE_COUNTS", updateCounts);
		} catch (SQLException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"execute(LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007",
					"Error occured while executing Stored Procedure or getting results : " + e));
			throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results",
					e);
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"execute(LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007",
					"Error occured while executing Stored Procedure or getting results : " + e));
			throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results",
					e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
							"execute(LCommonDao dao, CallableStatement cstmt)",
							"Exception Occured while ResultSet close : " + e));
				}
			}
		}
		return result;
	}
}

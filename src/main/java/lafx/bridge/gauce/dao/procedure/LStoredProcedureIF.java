/*
 * Contract for running a callable statement with parameter metadata from the DAO and returning
 * results as LData; the three methods mirror the JDBC executeQuery, executeUpdate and execute
 * calls.
 */
package lafx.bridge.gauce.dao.procedure;

import java.sql.CallableStatement;

import laf.core.exception.LException;
import laf.support.collection.LData;

import lafx.bridge.gauce.dao.LCommonDao;

public interface LStoredProcedureIF {
	public LData executeQuery(LCommonDao dc, CallableStatement cstmt) throws LException;

	public LData executeUpdate(LCommonDao dc, CallableStatement cstmt) throws LException;

	public LData execute(LCommonDao dc, CallableStatement cstmt) throws LException;
}

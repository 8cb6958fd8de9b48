/*
 * Runs SQL statements and stored procedures one call at a time, keeping the statement text, its
 * bind data, a dataset name and a connection spec as instance state. Each public overload stores
 * those values, has the LQueryMaker resolve the text into a statement plus parallel key and type
 * lists, then calls a wrapper with no arguments or only a dataset name. Procedure overloads also
 * get a mode list from the resolver. The wrapper opens a connection for dbSpec and delegates to a
 * protected method taking the Connection, which binds each value through getParameterValue and
 * setValue. The update and procedure wrappers also commit or roll back unless isNonTransaction()
 * holds. Each wrapper closes its connection, and each inner method closes its statement, in
 * finally blocks.
 */
package lafx.bridge.miplatform.dao;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.LinkedList;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import lafx.bridge.miplatform.dao.procedure.LStoredProcedureFactory;
import lafx.bridge.miplatform.util.LResultSetConverter;

/**
 * Holds mutable per-call state that all execute methods share, so each call overwrites the
 * statement, parameters and connection spec left by the previous one. Only the dataset name
 * persists once it has been set.
 */
public class LCommonDao extends LAbstractAutoDao {

	/**
	 * Dataset Name (SELECT Query Only)
	 */
	private String datasetName = null;

	/**
	 * @uml.property  name="queryString"
	 */
	private String queryString = null;

	/**
	 * @uml.property  name="parameter"
	 */
	private LData parameter = null;

	/**
	 * Row count affected by the last executeUpdate()
	 */
	private int affectedRowCount = -1;

	/**
	 * @uml.property  name="queryMaker"
	 */
	private LQueryMaker queryMaker = new LQueryMaker(); 

	/**
	 * Default Constructor...
	 */
	public LCommonDao() throws LException { };


	/**
	 * Constructor...
	 */
	public LCommonDao(String queryString, LData parameter) throws LException {
		// The plain-SQL constructors default the dataset name to "Dataset0" and the connection
		// spec to "default". They all end in the four-argument constructor, which resolves the
		// query at once.
		this("Dataset0", queryString, parameter, "default");
	}

	/**
	 * Constructor...
	 */
	public LCommonDao(String queryString, LData parameter, String dbSpec) throws LException {
		this("Dataset0", queryString, parameter, dbSpec);
	}

	/**
	 * Constructor...
	 */
	public LCommonDao(String datasetName, String queryString, LData parameter) throws LException {
		this(datasetName, queryString, parameter, "default");
	}

	/**
	 * Constructor...
	 */
	public LCommonDao(String datasetName, String queryString, LData parameter, String dbSpec) throws LException {
		this.datasetName = datasetName;
		this.queryString = queryString;
		this.parameter = parameter;
		this.dbSpec = dbSpec;
		// Because the query is resolved here, executeQuery() or executeUpdate() can run right
		// after construction with no arguments. Any LException from resolveSQL escapes the
		// constructor.
		this.queryMaker.resolveSQL(this.queryString, this.parameter);
	}


	/**
	 * Query String and Bind Variable Setting
	 */
	public void setQueryString(String queryString, LData paramData) throws LException {
		setQueryString(queryString, paramData, "default");
	}

	/**
	 * Query String and Bind Variable Setting
	 */
	public void setQueryString(String queryString, LData paramData, String dbSpec) throws LException {
		// Replaces the statement as a whole, and resolveSQL rebuilds the parsed form in
		// queryMaker, so the next executeQuery() or executeUpdate() runs this text.
		this.queryString = queryString;
		this.parameter = paramData;
		this.dbSpec = dbSpec;
		this.queryMaker.resolveSQL(this.queryString, this.parameter);
	}

	/**
	 * Query String and Bind Variable Setting (without resolving the query)
	 */
	protected void setQueryParameter(String queryString, LData paramData, String dbSpec) {
		// Unlike setQueryString, this leaves queryMaker untouched. The statement that runs next is
		// whatever queryMaker last resolved, until a caller resolves again, for instance through
		// getQueryMaker().
		this.queryString = queryString;
		this.parameter = paramData;
		this.dbSpec = dbSpec;
	}

	/**
	 * in case of SQL call, get parameter's value from LData
	 */
	private Object getParameterValue(LData queryArg, String paramName, int idx) throws LException {
		// The type list in queryArg runs parallel to the key list, so idx picks the declared type
		// of this bind variable. value is the raw string form, used for the emptiness checks and
		// for numeric parsing.
		String paramType = ((LinkedList<?>)queryArg.get("type")).get(idx).toString();
		Object result = null;
		String value = parameter.getString(paramName);

		// Character types pass the getString result through unchanged, so an empty string binds as
		// an empty string rather than as null.
		if ("STRING".equals(paramType) ||
				"CHAR".equals(paramType) ||
				"VARCHAR".equals(paramType) ||
				"LONGVARCHAR".equals(paramType)) {
			result = parameter.getString(paramName);
		} else if ("BYTE".equals(paramType) ||
				"TINYINT".equals(paramType)) {
			// For the numeric, boolean and temporal types, a missing or empty entry becomes null.
			// A non-numeric string makes the wrapper constructor throw NumberFormatException,
			// which the inner execute methods catch and rethrow as LAF_DAO_006.
			if (value != null && !value.equals("")) {
				result = new Byte(value);
			} else {
				result = null;
			}
		} else if ("BYTES".equals(paramType) ||
				"BINARY".equals(paramType) ||
				"VARBINARY".equals(paramType) ||
				"LONGVARBINARY".equals(paramType)) {
			// The stored object must already be a byte[]. No conversion from the string form is
			// tried, and any other object fails the cast.
			result = (byte[])parameter.get(paramName);
		} else if ("DOUBLE".equals(paramType)) {
			if (value != null && !value.equals("")) {
				result = new Double(value);
			} else {
				result = null;
			}
		} else if ("FLOAT".equals(paramType) ||
				"REAL".equals(paramType)) {
			if (value != null && !value.equals("")) {
				result = new Float(value);
			} else {
				result = null;
			}
		} else if ("INTEGER".equals(paramType)) {
			if (value != null && !value.equals("")) {
				result = new Integer(value);
			} else {
				result = null;
			}
		} else if ("LONG".equals(paramType) ||
				"BIGINT".equals(paramType)) {
			if (value != null && !value.equals("")) {
				result = new Long(value);
			} else {
				result = null;
			}
		} else if ("SHORT".equals(paramType) ||
				"SMALLINT".equals(paramType)) {
			if (value != null && !value.equals("")) {
				result = new Short(value);
			} else {
				result = null;
			}
		} else if ("BOOLEAN".equals(paramType) ||
				"BIT".equals(paramType)) {
			if (value != null && !value.equals("")) {
				// Boolean(String) yields true only for "true" in any letter case. Values such as
				// "1", "Y" or "yes" all bind as false.
				result = new Boolean(value);
			} else {
				result = null;
			}
		} else if ("BIGDECIMAL".equals(paramType) ||
				paramType.startsWith("NUMERIC") ||
				paramType.startsWith("DECIMAL")) {
			// The prefix tests accept any type text that starts with NUMERIC or DECIMAL, not only
			// the exact words. BigDecimal keeps the exact decimal text, so "12.30" binds with
			// scale 2.
			if (value != null && !value.equals("")) {
				result = new BigDecimal(value);
			} else {
				result = null;
			}
		} else if ("TIME".equals(paramType)) {
			if (value != null && !value.equals("")) {
				// The emptiness check uses the string form, but the bound value comes from
				// getLong. The entry is therefore read as a number of milliseconds for the
				// java.sql.Time constructor.
				result = new Time(parameter.getLong(paramName));
			} else {
				result = null;
			}
		} else if ("TIMESTAMP".equals(paramType)) {
			if (value != null && !value.equals("")) {
				// Same pattern as TIME: a non-empty entry is read with getLong and taken as epoch
				// milliseconds.
				result = new Timestamp(parameter.getLong(paramName));
			} else {
				result = null;
			}
		} else if ("DATE".equals(paramType)) {
			if (value != null && !value.equals("")) {
				// A hyphen after the first character selects the JDBC escape form yyyy-[m]m-[d]d,
				// parsed by Date.valueOf. Otherwise the whole string must be digits, parsed as
				// epoch milliseconds. A leading '-' gives indexOf 0, so a negative value such as
				// "-1000" takes the millisecond path.
				if (value.indexOf('-')>0) {
					result = (Date.valueOf(value));
				} else {
					result = (new Date(Long.parseLong(value)));
				}
			} else {
				result = null;
			}
		} else if ("CLOB".equals(paramType)) {
			// CLOB content is bound as the string form, not as a stream. BLOB, like BYTES, needs a
			// byte[] already in the parameter data.
			result = value;
		} else if ("BLOB".equals(paramType)) {
			result = (byte[])parameter.get(paramName);
		} else {
			// Any type name not listed above is logged and rejected with LAF_DAO_005 before the
			// statement executes. The message carries the statement, the variable name and the
			// type.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"getParameterValue(LData parameterData, String key, int index)", 
					"LAF_DAO_005", 
					new StringBuffer("Type of bind variable in sql statment was mismatched [SqlStatement:").append(queryString).append(", ")
					.append("Variable:").append(paramName).append(", ")
					.append("Type:").append(paramType).append("]").toString()));
			throw new LafException("LAF_DAO_005",  
					new StringBuffer("Type of bind variable in sql statment was mismatched [SqlStatement:").append(queryString).append(", ")
					.append("Variable:").append(paramName).append(", ")
					.append("Type:").append(paramType).append("]").toString());
		}

		return result;
	}


	// **************** Query method ********************************************************************

	/**
	 * execute Query
	 */
	public LMultiData executeQuery(String datasetName, String queryStr, LData paramData) throws LException {
		// These convenience overloads fill in "default" for dbSpec.
		return executeQuery(datasetName, queryStr, paramData, "default");
	}

	/**
	 * execute Query
	 */
	public LMultiData executeQuery(String datasetName, String queryStr, LData paramData, String dbSpec) throws LException {
		// setDatasetName only takes the argument when no name is stored yet. An instance built
		// with "Dataset0" keeps that name even when "RESULT" is passed here.
		setDatasetName(datasetName);
		this.queryString = queryStr;
		this.parameter = paramData;
		this.dbSpec = dbSpec;
		// Resolution must come before executeQuery(), which reads the statement and the key and
		// type lists from queryMaker rather than from queryString.
		this.queryMaker.resolveSQL(this.queryString, this.parameter);
		return executeQuery();
	}

	/**
	 * execute Query
	 */
	public LMultiData executeQuery(String queryStr, LData argData) throws LException {
		// This overload falls back to "Dataset0", while the Connection-based executeQuery falls
		// back to "OUTPUT". Which default applies depends on the entry point used first.
		if (this.datasetName == null) {
			this.datasetName = "Dataset0";
		}
		return executeQuery(this.datasetName, queryStr, argData, "default");
	}

	/**
	 * execute Query
	 */
	public LMultiData executeQuery() throws LException {
		Connection conn = null;
		
		try {
			// This is the read-only path: auto-commit stays as the connection provides it, and no
			// commit or rollback is issued.
			conn = getConnection(dbSpec);
			return executeQuery(conn);
		} catch (LException e) {
			throw e;
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeQuery()", 
					"LAF_DAO_027", 
					new StringBuffer("Exception occurred : ").append(e).toString()
					));
			throw new LafException("LAF_DAO_027",  
					new StringBuffer("Exception occurred : ").append(e).toString(), e
					);
		} finally {
			// Closing in finally releases the connection on success and on failure alike. A close
			// error is only logged, so it cannot replace the query result or the original
			// exception.
			try {
				if (conn != null) {
					if (!conn.isClosed())
						conn.close();
				}
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeQuery()", 
						new StringBuffer("Exception occured while connection close : ").append(e).toString()
						));
			}
		}
	}


	/**
	 * execute UPDATE Query(INSERT, UPDATE, DELETE ...)
	 */
	public int executeUpdate(String queryStr, LData paramData) throws LException {
		return executeUpdate(queryStr, paramData, "default");
	}

	/**
	 * execute UPDATE Query(INSERT, UPDATE, DELETE ...)
	 */
	public int executeUpdate(String queryStr, LData paramData, String dbSpec) throws LException {
		this.queryString = queryStr;
		this.parameter = paramData;
		this.dbSpec = dbSpec;
		this.queryMaker.resolveSQL(this.queryString, this.parameter);
		return executeUpdate();
	}
	/**
	 * execute UPDATE Query(INSERT, UPDATE, DELETE ...)
	 */
	public int executeUpdate() throws LException {
		Connection conn = null;
		int result = 0;
		
		try {
			conn = getConnection(dbSpec);
			// Unless the DAO is marked non-transactional, auto-commit is turned off. The statement
			// and the commit then form one unit, and any failure below rolls it back.
			if ( !isNonTransaction() ) {				
				conn.setAutoCommit(false);
				
			}
			result = executeUpdate(conn);
			// The count is stored before commit. After a failed commit, getAffectedRowCount()
			// still reports the rows the statement touched, even though the rollback that follows
			// undoes them.
			this.affectedRowCount = result;
			if( !isNonTransaction() ) {
				conn.commit();
			}
			return result;
			
		} catch (LException e) {
			// A failed rollback replaces the original error with LAF_DAO_025 carrying the
			// SQLException as its cause. The caller then never sees the original exception.
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
					
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeUpdate()", 
						"LAF_DAO_025", 
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}			
			// After a successful rollback, the original LException propagates unchanged.
			throw e;
			
		} catch (Exception e) {
			// Non-LException failures are logged first, then rolled back, then wrapped as
			// LAF_DAO_027 with the cause kept. This includes an SQLException from setAutoCommit or
			// commit.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeUpdate()", 
					"LAF_DAO_027", 
					new StringBuffer("Exception occurred : ").append(e).toString()
					));
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeUpdate()", 
						"LAF_DAO_025", 
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}			
			throw new LafException("LAF_DAO_027",  
					new StringBuffer("Exception occurred : ").append(e).toString(), e
					);
			
		} finally {
			try {
				if (conn != null) {
					if (!conn.isClosed()) {
						conn.close();
					}
				}
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeUpdate()", 
						new StringBuffer("Exception Occured while connection close : ").append(e).toString()
						));
			}
		}
	}


	// **************** Query Procedure method ********************************************************************

	/**
	 * execute Query Procedure
	 */
	public LMultiData executeQueryProcedure(String queryStr, LData paramData) throws LException {
		// The procedure overloads default the dataset name to "OUTPUT" and the connection spec to
		// "default".
		return executeQueryProcedure("OUTPUT", queryStr, paramData);
	}

	/**
	 * execute Query Procedure
	 */
	public LMultiData executeQueryProcedure(String datasetName, String queryStr, LData paramData) throws LException {
		return executeQueryProcedure(datasetName, queryStr, paramData, "default");
	}

	/**
	 * execute Query Procedure
	 */
	public LMultiData executeQueryProcedure(String queryStr, LData paramData, String dbSpec) throws LException {
		return executeQueryProcedure("OUTPUT", queryStr, paramData, dbSpec);
	}

	/**
	 * execute Query Procedure
	 */
	public LMultiData executeQueryProcedure(String datasetName, String queryStr, LData paramData, String dbSpec) throws LException {
		setDatasetName(datasetName);
		this.queryString = queryStr;
		this.parameter = paramData;
		this.dbSpec = dbSpec;
		// Procedures are resolved with resolveProcedure, which fills the "param" mode list that
		// the inner procedure methods read. An empty mode, as resolveSQL leaves it, is input.
		this.queryMaker.resolveProcedure(this.queryString, this.parameter);
		// The name is passed on, but the inner method applies it through setDatasetName, so a name
		// stored earlier still wins.
		return executeQueryProcedure(datasetName);
	}

	/**
	 * execute Query Procedure
	 */
	public LMultiData executeQueryProcedure() throws LException {
		return executeQueryProcedure("OUTPUT");
	}

	/**
	 * execute Query Procedure
	 */
	public LMultiData executeQueryProcedure(String datasetName) throws LException 
	{
		Connection conn = null;
		LMultiData result = null;
		
		try {
			conn = getConnection(dbSpec);
			
			// Uses the same transaction pattern as executeUpdate(): auto-commit goes off, commit
			// follows once the handler returns, and any failure triggers a rollback, all skipped
			// when isNonTransaction() holds.
			if ( !isNonTransaction() ) {
				conn.setAutoCommit(false);
			}
			
			result = executeQueryProcedure(datasetName, conn);
			
			if ( !isNonTransaction() ) {
				conn.commit();
			}
			
		} catch (LException e) {
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeQueryProcedure()", 
						"LAF_DAO_025", 
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}
			
			throw e;
			
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeQueryProcedure()", 
					"LAF_DAO_027", 
					new StringBuffer("Exception occurred : ").append(e).toString()
					));
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeQueryProcedure()", 
						"LAF_DAO_025", 
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}
			// The wrapped exception's message here omits the cause text, but the cause itself is
			// attached.
			throw new LafException("LAF_DAO_027", "Exception Occured", e);
			
		} finally {
			try {
				if (conn != null) {
					if (!conn.isClosed())
						conn.close();
				}
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeQueryProcedure()", 
						new StringBuffer("Exception occured while connection close : ").append(e).toString()
						));
			}
		}
		return result;
	}

	/**
	 * execute Update Procedure
	 */
	public LData executeUpdateProcedure(String queryStr, LData paramData) throws LException {
		return executeUpdateProcedure(queryStr, paramData, "default");
	}

	/**
	 * execute Update Procedure
	 */
	public LData executeUpdateProcedure(String queryStr, LData paramData, String dbSpec) throws LException {
		this.queryString = queryStr;
		this.parameter = paramData;
		this.dbSpec = dbSpec;
		this.queryMaker.resolveProcedure(this.queryString, this.parameter);
		// Returns whatever LData the executeUpdate method of the dbSpec-specific handler builds.
		// This differs from the LMultiData returned on the other two procedure paths.
		return executeUpdateProcedure();
	}

	/**
	 * execute Update Procedure
	 */
	public LData executeUpdateProcedure() throws LException {
		Connection conn = null;
		LData result = null;
		
		try {
			conn = getConnection(dbSpec);
			
			if ( !isNonTransaction() ) {
				conn.setAutoCommit(false);
			}
			
			// The same transaction and cleanup pattern as the other procedure wrappers applies
			// around the Connection-based call.
			result = executeUpdateProcedure(conn);
			
			if ( !isNonTransaction() ) {
				conn.commit();
			}
			
		} catch (LException e) {
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeUpdateProcedure()", 
						new StringBuffer("Exception Occured : while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}
			
			throw e;
			
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeUpdateProcedure()", 
					"LAF_DAO_027", 
					new StringBuffer("Exception occurred : ").append(e).toString()
					));
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeUpdateProcedure()", 
						new StringBuffer("Exception Occured : while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}
			throw new LafException("LAF_DAO_027",  
					new StringBuffer("Exception occurred : ").append(e).toString(), e
					);
			
		} finally {
			try {
				if (conn != null) {
					if (!conn.isClosed())
						conn.close();
				}
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeUpdateProcedure()", 
						new StringBuffer("Exception occured while connection close : ").append(e).toString()
						));
			}
		}
		return result;
	}


	// **************** Procedure method ********************************************************************

	/**
	 * execute Procedure
	 */
	public LMultiData executeProcedure(String queryStr, LData paramData) throws LException {
		return executeProcedure("OUTPUT", queryStr, paramData);
	}

	/**
	 * execute Procedure
	 */
	public LMultiData executeProcedure(String datasetName, String queryStr, LData paramData) throws LException {
		return executeProcedure(datasetName, queryStr, paramData, "default");
	}

	/**
	 * execute Procedure
	 */
	public LMultiData executeProcedure(String queryStr, LData paramData, String dbSpec) throws LException {
		return executeProcedure("OUTPUT", queryStr, paramData, dbSpec);
	}

	/**
	 * execute Procedure
	 */
	public LMultiData executeProcedure(String datasetName, String queryStr, LData paramData, String dbSpec) throws LException {
		setDatasetName(datasetName);
		this.queryString = queryStr;
		this.parameter = paramData;
		this.dbSpec = dbSpec;
		this.queryMaker.resolveProcedure(this.queryString, this.parameter);
		return executeProcedure(datasetName);
	}

	/**
	 * execute Procedure
	 */
	public LMultiData executeProcedure() throws LException {
		return executeProcedure("OUTPUT");
	}

	/**
	 * execute Procedure
	 */
	public LMultiData executeProcedure(String datasetName) throws LException {
		Connection conn = null;
		LMultiData result = null;
		
		try {
			conn = getConnection(dbSpec);
			
			if ( !isNonTransaction() ) {
				conn.setAutoCommit(false);
			}
			
			// The general procedure path uses the same transaction pattern, and its result comes
			// from the handler's execute method.
			result = executeProcedure(datasetName, conn);
			
			if ( !isNonTransaction() ) {
				conn.commit();
			}
			
		} catch (LException e) {
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeProcedure()", 
						new StringBuffer("Exception Occured : while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}
			
			throw e;
			
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeProcedure()", 
					"LAF_DAO_027", 
					new StringBuffer("Exception occurred : ").append(e).toString()
					));
			try {
				if ( !isNonTransaction() && conn != null ) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeProcedure()", 
						new StringBuffer("Exception Occured : while connection rollback : ").append(e2).toString()
						));
				throw new LafException("LAF_DAO_025",  
						new StringBuffer("Exception Occured while connection rollback : ").append(e2).toString(), e2
						);
			}
			
			throw new LafException("LAF_DAO_027",  
					new StringBuffer("Exception occurred : ").append(e).toString(), e
					);
			
		} finally {
			try {
				if (conn != null) {
					if (!conn.isClosed())
						conn.close();
				}
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						getClass().getName(), 
						"executeProcedure()", 
						new StringBuffer("Exception Occured while connection close : ").append(e).toString()
						));
			}
		}
		return result;
	}


	// **************** inner method ********************************************************************

	/**
	 * execute Query
	 */
	protected LMultiData executeQuery(Connection conn) throws LException {
		// The Connection-based entry points default the name to "OUTPUT" when none is stored. A
		// caller that already holds a connection and manages its own transaction can reach the
		// same binding logic this way.
		if (this.datasetName == null) {
			this.datasetName = "OUTPUT";
		}
		return executeQuery(this.datasetName, conn);
	}

	/**
	 * execute Query
	 */
	protected LMultiData executeQuery(String datasetName, Connection conn) throws LException {
		setDatasetName(datasetName);
		
		// The null check looks at the argument, not the field, so a null argument fails here even
		// when a name is already stored. When both the argument and a stored name are non-null,
		// the stored name labels the result.
		if (datasetName == null) {
			throw new LException("Dataset Name cannot be NULL... (only SELECT Query)");
		}
		
		// getQuery() returns the resolved statement with placeholders. key and type are parallel
		// lists, with one entry per placeholder in order of appearance.
		String queryStr = this.queryMaker.getQuery();
		LData queryArg = this.queryMaker.getQueryArgument();
		LinkedList<?> key = (LinkedList<?>)queryArg.get("key");
		LinkedList<?> type = (LinkedList<?>)queryArg.get("type");
		
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		
		try {
			ptmt = conn.prepareStatement(queryStr);
			
			int size = key.size();
			// JDBC indexes start at 1, hence i+1. For example, keys [id, name] with types
			// [INTEGER, STRING] and an id of "7" bind Integer 7 at index 1 and the name string at
			// index 2.
			for (int i = 0; i < size; i++) {
				Object value = getParameterValue(queryArg, key.get(i).toString(), i);
				setValue(ptmt, i+1, value, type.get(i).toString());
			}
			
			rs = ptmt.executeQuery();
			// Conversion runs while the ResultSet is still open. The finally block closes it only
			// after the LMultiData has been built.
			return LResultSetConverter.toMultiDataForMiplatform(this.datasetName, rs);
		} catch (SQLException e) {
			// SQLException and any other failure raised while binding, executing or converting are
			// logged and rethrown as LAF_DAO_006, with the cause's message and the cause attached.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeQuery(String datasetName, Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeQuery(String datasetName, Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
		} finally {
			// The ResultSet is closed before the statement. Each close failure is logged and
			// swallowed, so the other close still runs.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(
							getClass().getName(), 
							"executeQuery(String datasetName, Connection conn)", 
							new StringBuffer("Exception Occured while ResultSet close : ").append(e).toString()
							));
				}
			}
			if (ptmt != null) {
				try {
					ptmt.close();
					ptmt = null;
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(
							getClass().getName(), 
							"executeQuery(String datasetName, Connection conn)", 
							new StringBuffer("Exception Occured while PreparedStatemnt close : ").append(e).toString()
							));
				}
			}
		}
	}


	/**
	 * execute UPDATE Query(INSERT, UPDATE, DELETE ...)
	 */
	protected int executeUpdate(Connection conn) throws LException {
		// Binding works as in executeQuery. The driver's row count from executeUpdate is returned,
		// and only the public executeUpdate() wrapper copies it into affectedRowCount.
		String queryStr = this.queryMaker.getQuery();
		LData queryArg = this.queryMaker.getQueryArgument();
		LinkedList<?> key = (LinkedList<?>)queryArg.get("key");
		LinkedList<?> type = (LinkedList<?>)queryArg.get("type");
		
		PreparedStatement ptmt = null;
		
		try {
			ptmt = conn.prepareStatement(queryStr);
			int size = key.size();
			for (int i = 0; i < size; i++) {
				Object value = getParameterValue(queryArg, key.get(i).toString(), i);
				setValue(ptmt, i+1, value, type.get(i).toString());
			}
			return ptmt.executeUpdate();
			
		} catch (SQLException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeUpdate(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeUpdate(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} finally {
			if (ptmt != null) {
				try {
					ptmt.close();
					ptmt = null;
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(
							getClass().getName(), 
							"executeUpdate(Connection conn)", 
							new StringBuffer("Exception Occured while PreparedStatemnt close : ").append(e).toString()
							));
				}
			}
		}
	}


	/**
	 * execute Query Procedure
	 */
	protected LMultiData executeQueryProcedure(Connection conn) throws LException {
		// Falls back to "OUTPUT", like the other Connection-based methods.
		if (this.datasetName == null)
			this.datasetName = "OUTPUT";
		
		return executeQueryProcedure(this.datasetName, conn);
	}

	/**
	 * execute Query Procedure
	 */
	protected LMultiData executeQueryProcedure(String datasetName, Connection conn) throws LException {
		setDatasetName(datasetName);
		// Procedure text is trimmed before prepareCall, so whitespace around a call escape such as
		// {call name(?)} is dropped. Plain SQL statements are not trimmed.
		String queryStr = this.queryMaker.getQuery().trim();
		LData queryArg = this.queryMaker.getQueryArgument();
		LinkedList<?> key = (LinkedList<?>)queryArg.get("key");
		LinkedList<?> type = (LinkedList<?>)queryArg.get("type");
		// param holds each placeholder's mode as filled by resolveProcedure, parallel to key and
		// type.
		LinkedList<?> procParamType = (LinkedList<?>)queryArg.get("param");
		
		CallableStatement call = null;
		
		try {
			call = conn.prepareCall(queryStr);
			
			int size = key.size();
			for (int i = 0; i < size; i++) {
				String name = key.get(i).toString();
				Object value = null;
				// Each position is handled by its mode. An empty mode or INPARAM binds a value,
				// and OUTPARAM only registers an output of the declared type. INOUTPARAM does both
				// at the same index. Any other mode leaves the position untouched.
				if ("".equals(procParamType.get(i).toString()) ||
						"INPARAM".equals(procParamType.get(i).toString())) {
					value = getParameterValue(queryArg, name, i);
					setValue(call, i+1, value, type.get(i).toString());
					
				} else if ("OUTPARAM".equals(procParamType.get(i).toString())) {
					registerOutParameter(call, i+1, type.get(i).toString());
					
				} else if ("INOUTPARAM".equals(procParamType.get(i).toString())) {
					value = getParameterValue(queryArg, name, i);
					setValue(call, i+1, value, type.get(i).toString());
					registerOutParameter(call, i+1, type.get(i).toString());
				}
			}
			
			// LStoredProcedureFactory picks a handler by dbSpec, and that handler runs the call
			// with access to this DAO. The handler must read every output before returning,
			// because the finally block closes call right afterwards.
			return LStoredProcedureFactory.createCallableStatement(dbSpec).executeQuery(this.datasetName, this, call);
			
		} catch (SQLException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeQueryProcedure(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeQueryProcedure(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} finally {
			if (call != null) {
				try {
					call.close();
					call = null;
				} catch (Exception e)  {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(
							getClass().getName(), 
							"executeQueryProcedure(Connection conn)", 
							new StringBuffer("Exception Occured while CallableStatemnt close : ").append(e).toString()
							));
				}
			}
		}
	}

	/**
	 * execute Update Procedure	
	 */
	protected LData executeUpdateProcedure(Connection conn) throws LException {
		if (this.datasetName == null) {
			this.datasetName = "OUTPUT";
		}
		
		return executeUpdateProcedure(this.datasetName, conn);
	}

	/**
	 * execute Update Procedure	
	 */
	protected LData executeUpdateProcedure(String datasetName, Connection conn) throws LException {
		setDatasetName(datasetName);
		String queryStr = this.queryMaker.getQuery().trim();
		LData queryArg = this.queryMaker.getQueryArgument();
		LinkedList<?> key = (LinkedList<?>)queryArg.get("key");
		LinkedList<?> type = (LinkedList<?>)queryArg.get("type");
		LinkedList<?> procParamType = (LinkedList<?>)queryArg.get("param");
		
		CallableStatement call = null;
		
		try {
			call = conn.prepareCall(queryStr);
			
			int size = key.size();
			for (int i = 0; i < size; i++) {
				String name = key.get(i).toString();
				Object value = null;
				// The mode loop is identical to the one in executeQueryProcedure. A change to how
				// modes bind must be made in all three procedure methods.
				if ("".equals(procParamType.get(i).toString()) ||
						"INPARAM".equals(procParamType.get(i).toString())) {
					value = getParameterValue(queryArg, name, i);
					setValue(call, i+1, value, type.get(i).toString());
					
				} else if ("OUTPARAM".equals(procParamType.get(i).toString())) {
					registerOutParameter(call, i+1, type.get(i).toString());
					
				} else if ("INOUTPARAM".equals(procParamType.get(i).toString())) {
					value = getParameterValue(queryArg, name, i);
					setValue(call, i+1, value, type.get(i).toString());
					registerOutParameter(call, i+1, type.get(i).toString());
				}
			}
			
			// This path asks the handler for executeUpdate, which produces LData rather than
			// LMultiData.
			return LStoredProcedureFactory.createCallableStatement(dbSpec).executeUpdate(this.datasetName, this, call);
			
		} catch (SQLException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeUpdateProcedure(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));			
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeUpdateProcedure(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} finally {
			if (call != null) {
				try {
					call.close();
					call = null;
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(
							getClass().getName(), 
							"executeUpdateProcedure(Connection conn)", 
							new StringBuffer("Exception Occured while CallableStatemnt close : ").append(e).toString()
							));
				}
			}
		}
	}



	/**
	 * execute Procedure
	 */
	protected LMultiData executeProcedure(Connection conn) throws LException {
		if (this.datasetName == null)
			this.datasetName = "OUTPUT";
		
		return executeProcedure(this.datasetName, conn);
	}

	/**
	 * execute Procedure
	 */
	protected LMultiData executeProcedure(String datasetName, Connection conn) throws LException {
		setDatasetName(datasetName);
		String queryStr = this.queryMaker.getQuery().trim();
		LData queryArg = this.queryMaker.getQueryArgument();
		LinkedList<?> key = (LinkedList<?>)queryArg.get("key");
		LinkedList<?> type = (LinkedList<?>)queryArg.get("type");
		LinkedList<?> procParamType = (LinkedList<?>)queryArg.get("param");
		
		CallableStatement call = null;
		
		try {
			call = conn.prepareCall(queryStr);
			
			int size = key.size();
			for (int i = 0; i < size; i++) {
				String name = key.get(i).toString();
				Object value = null;
				if ("".equals(procParamType.get(i).toString()) ||
						"INPARAM".equals(procParamType.get(i).toString())) {
					value = getParameterValue(queryArg, name, i);
					setValue(call, i+1, value, type.get(i).toString());
					
				} else if ("OUTPARAM".equals(procParamType.get(i).toString())) {
					registerOutParameter(call, i+1, type.get(i).toString());
					
				} else if ("INOUTPARAM".equals(procParamType.get(i).toString())) {
					value = getParameterValue(queryArg, name, i);
					setValue(call, i+1, value, type.get(i).toString());
					registerOutParameter(call, i+1, type.get(i).toString());
				}
			}
			
			// This path asks the handler for execute. Only this handler method sets it apart from
			// the other two procedure paths.
			return LStoredProcedureFactory.createCallableStatement(dbSpec).execute(this.datasetName, this, call);
			
		} catch (SQLException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeProcedure(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), 
					"executeProcedure(Connection conn)", 
					"LAF_DAO_006", 
					new StringBuffer().append(e).toString()
					));
			throw new LafException("LAF_DAO_006",  e.getMessage(), e
					);
			
		} finally {
			if (call != null) {
				try {
					call.close();
					call = null;
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(
							getClass().getName(), 
							"executeProcedure(Connection conn)", 
							new StringBuffer("Exception Occured while CallableStatemnt close : ").append(e).toString()
							));
				}
			}
		}
	}

	/**
	 * @uml.property  name="parameter"
	 */
	protected LData getParameter() {
		return parameter;
	}

	/**
	 * @uml.property  name="queryMaker"
	 */
	public LQueryMaker getQueryMaker() {
		// Exposes the live LQueryMaker, so resolving through it changes what the next execute call
		// runs.
		return queryMaker;
	}

	/**
	 * @uml.property  name="queryString"
	 */
	protected String getQueryString() {
		return queryString;
	}

	/**
	 * @uml.property  name="queryMaker"
	 */
	protected void setQueryMaker(LQueryMaker queryMaker) {
		// A replacement maker applies from the next resolve onward. setQueryString and the execute
		// overloads resolve into whichever maker is set at that moment.
		this.queryMaker = queryMaker;
	}

	/**
	 * The first non-empty name wins. Once datasetName holds a non-empty value, later calls are
	 * ignored, so the instance keeps that name for its lifetime.
	 */
	protected void setDatasetName(String datasetName) {
		if (this.datasetName == null || this.datasetName.equals("")) {
			this.datasetName = datasetName;
		}
	}

	/**
	 * Stays -1 until executeUpdate() gets past the statement. The procedure methods and the
	 * Connection-based executeUpdate never change it.
	 */
	public int getAffectedRowCount() {
		return affectedRowCount;
	}


}

package lafx.bridge.miplatform.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * LAF Persistent Data Access Layer
 * - <b>LMultiDao</b> mapping SQL statement key by user convenience, bind style
 * parameter, multi data
 */
public class LMultiDao extends LAbstractAutoDao {

	/** Query name to execute */
	private String queryName = null;
	/** Executing SQL integration list */
	private List daoList = null;
	/** Check whether or not first execution */
	private boolean firstAdded = false;

	/** Whether transaction was started or not */
	private boolean inTransaction = false;
	/** Whether to execute a query or not */
	private boolean updated = false;

	/** The connection used in transaction management */
	private Connection transactionConnection = null;

	/** Affected row count */
	private int[] affectedRowCount = null;

	/**
	 * LMultiDao constructor
	 */
	public LMultiDao() {
		// Queries must get a name, from a constructor or setQueryString, before add is called;
		// until then add fails with LAF_DAO_010.
		super();
		daoList = new ArrayList();
	}

	/**
	 * LMultiDao constructor
	 * 
	 * @param queryName
	 *            String - SQL query key(file_name/statement_key)
	 */
	public LMultiDao(String queryName) {
		// A connection target that is not given falls back to "default".
		this(queryName, "default");
	}

	/**
	 * LMultiDao constructor
	 * 
	 * @param queryName
	 *            String - SQL statement key(file_name/statement_key)
	 * @param dbSpec
	 *            String - DB connection target
	 */
	public LMultiDao(String queryName, String dbSpec) {
		super();
		this.queryName = queryName;
		this.dbSpec = dbSpec;
		daoList = new ArrayList();
	}

	/**
	 * Set queryName, fileName
	 * 
	 * @param queryName
	 *            String - SQL statement key(file_name/statement_key)
	 */
	public void setQueryString(String queryName) {
		this.queryName = queryName;
	}

	/**
	 * add SQL parameter(LData)
	 * 
	 * @param parameterData
	 *            LData - SQL statement parameter binding value
	 */
	public void add(LData parameterData) throws LException {
		LCommonDao dao = null;
		// Every queued row needs a query name, so add refuses rows until one is set.
		if (queryName == null) {
			// LAF_DAO_010: There is no query setting. Please set query name to constructor.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "add(LData parameterData)",
					"LAF_DAO_010", "There is no query setting. Please set query name into constructor."));
			throw new LafException("LAF_DAO_010", "There is no query setting. Please set query name into constructor..");
		}

		// Only the first row of a batch builds an LCommonDao from the query name; every later row
		// takes the else branch.
		if (!this.firstAdded) {
			dao = new LCommonDao(this.queryName, parameterData, this.dbSpec);
			this.firstAdded = true;
		} else {
			dao = new LCommonDao();
			// Later rows read index 0, so the first queued entry must still be in daoList.
			LCommonDao executeDao = (LCommonDao) this.daoList.get(0);
			dao.setQueryParameter(this.queryName, parameterData, this.dbSpec);
			// Every later row shares the query maker object of the first entry instead of getting
			// its own.
			dao.setQueryMaker(executeDao.getQueryMaker());
		}

		// integration of executing SQL
		this.daoList.add(dao);
	}

	/**
	 * add SQL parameter(LMultiData)
	 * 
	 * @param parameterDatas
	 *            LMultiData - SQL statement binding value(two-dimensional data)
	 */
	public void add(LMultiData parameterDatas) throws LException {
		try {
			Set dSet = parameterDatas.keySet();
			int bindingSize = parameterDatas.keySize();
			Object[] args = dSet.toArray(new String[dSet.size()]);
			int size = args.length;
			// loop - LData key/value number
			for (int i = 0; i < bindingSize; i++) {
				// One LData is built per row, and row i takes the i-th value of every key.
				// keySize() sets how many rows are queued. Example: keys id and name with 3 values
				// each queue 3 statements.
				LData parameterData = new LData();
				// loop - key/value store at one time
				for (int j = 0; j < size; j++) {
					parameterData.set(args[j].toString(), parameterDatas.get(args[j].toString(), i));
				}
				// process integration
				this.add(parameterData);
			}
		} catch (LException le) {
			// An LException from add(LData), such as LAF_DAO_010, passes through unchanged. Only
			// other exceptions become LAF_DAO_026.
			throw le;
		} catch (Exception ex) {
			// LAF_DAO_026: The form of LMultiData is invalid.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "add(LMultiData parameterDatas)",
					"LAF_DAO_026", "The form of LMultiData is invalid.\n" + " Contents of MultiData : .\n"
							+ parameterDatas.toString() + " : " + ex));
			throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", ex);

		}
	}

	/**
	 * add SQL parameter(LMultiData)
	 * 
	 * @param pivotKey
	 *            String - SQL statement parameter(two dimension data)
	 * @param parameterDatas
	 *            LMultiData - SQL parameter(two-dimensional data)
	 */
	public void add(String pivotKey, LMultiData parameterDatas) throws LException {
		try {
			// make String pivot keys Arrays
			StringTokenizer toknizer = new StringTokenizer(pivotKey, ", ");
			// Pivot keys are split on commas and spaces, so "id, name" and "id name" both give
			// [id, name].
			ArrayList pivotKeyList = new ArrayList();
			while (toknizer.hasMoreTokens()) {
				pivotKeyList.add(toknizer.nextToken());
			}
			// The row count comes from the first pivot key only. An empty pivotKey makes get(0)
			// throw, which is reported as LAF_DAO_026.
			int bindingSize = parameterDatas.keySize(pivotKeyList.get(0).toString());
			Set dSet = parameterDatas.keySet();
			Object[] args = dSet.toArray(new String[dSet.size()]);

			int size = args.length;
			// loop - LData key/value number
			for (int i = 0; i < bindingSize; i++) {
				LData parameterData = new LData();
				// loop - key/value store at one time
				for (int j = 0; j < size; j++) {
					// pivot key array exists in arguments of add(String
					// pivotKey,LMultiData parameterDatas) method...
					if (pivotKeyList.contains(args[j])) {
						parameterData.set(args[j].toString(), parameterDatas.get(args[j].toString(), i));
					} else {
						// Non-pivot keys repeat their first value on every row. Example: pivot
						// "id" with id=[1,2,3] and date=[d] queues 3 rows, each with date d.
						parameterData.set(args[j].toString(), parameterDatas.get(args[j].toString(), 0));
					}

				}
				// process integration
				this.add(parameterData);
			}
		} catch (Exception ex) {
			// LAF_DAO_026: The form of LMultiData is invalid.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"add(String pivotKeys, LMultiData parameterDatas)", "LAF_DAO_026",
					"The form of LMultiData is invalid.\n" + " Contents of MultiData : .\n" + parameterDatas.toString()
							+ " : " + ex));
			// This catch also takes LException from add(LData), so a missing query name surfaces
			// here as LAF_DAO_026, not LAF_DAO_010.
			throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", ex);
		}
	}

	/**
	 * Implement SQL(single SQL) immediately
	 * 
	 * @param datasetName
	 *            String - Output data set key
	 * @param newQueryString
	 *            String - Directly input SQL statement
	 * @param parameterData
	 *            LData - Parameter for binding contains SQL
	 * @return LMultiData - SQL execute result(LData include output parameters)
	 */
	public LMultiData executeQuery(String datasetName, String newQueryString, LData parameterData) throws LException {
		return this.executeQuery(datasetName, newQueryString, parameterData, "default");
	}

	/**
	 * Implement SQL(single SQL) immediately
	 * 
	 * @param datasetName
	 *            String - Output data set key
	 * @param newQueryString
	 *            String - Directly input SQL statement
	 * @param parameterData
	 *            LData - Parameter for binding contains SQL
	 * @param dbSpec
	 *            String - Set DB connection source(default : default)
	 * @return LMultiData - SQL execute result(LData include output parameters)
	 * @throws LException
	 */
	public LMultiData executeQuery(String datasetName, String newQueryString, LData parameterData, String dbSpec)
			throws LException {
		LCommonDao dao = null;
		// Ad hoc SQL is refused while rows are queued, because runQuery executes only the first
		// list entry.
		if (this.daoList.size() != 0) {
			// LAF_DAO_021: Cannot execute executeQuery() method because query that must
			// be executed exists. Please remove existing not executed query when using
			// executeQuery().
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"executeQuery(String datasetName, String newQueryString, LData parameterData, String dbSpec)",
					"LAF_DAO_021",
					"Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery()."));
			throw new LafException("LAF_DAO_021",
					"Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery().");
		}
		dao = new LCommonDao(datasetName, newQueryString, parameterData, dbSpec);
		// add SQL object
		this.daoList.add(dao);
		return runQuery();
	}

	/**
	 * SQL execute
	 * 
	 * @return LMultiData - SQL execute result
	 */
	private LMultiData runQuery() throws LException {
		Connection conn = null;
		try {
			// Outside a transaction, a connection is opened per call and closed in finally. Inside
			// one, conn stays null, so the shared transaction connection is left open.
			if (!this.inTransaction) {
				conn = this.getConnection(this.dbSpec);
				// SQL Execute
				return this.executeQuery(conn);
			} else {
				// SQL Execute
				return this.executeQuery(this.transactionConnection);
			}
		} catch (LException de) {
			throw de;
		} catch (Exception ex) {
			// LAF_DAO_027: Exception occurred
			throw new LafException("LAF_DAO_027", "Exception occurred", ex);
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeQuery()",
						"Exception occured while connection close : " + e));
			}
		}
	}

	/**
	 * Execute DML (delete, insert, update)
	 * 
	 * @return int - Updated count(delete or insert or update)
	 */
	public int executeUpdate() throws LException {
		Connection conn = null;
		int value = 0;
		// caution log -----------------------------------
		if (this.updated) {
			// This is only a warning, and running again is still allowed.
			LLog.warn.println("Transaction Warning : executeUpdate method was already " + "executed => ["
					+ this.queryName + "]");
		}
		// -------------------------------------------------------

		try {
			if (!this.inTransaction) {
				conn = this.getConnection(this.dbSpec);
				// Auto-commit is turned off so that all queued statements commit together or roll
				// back together, unless isNonTransaction() holds.
				if (!this.isNonTransaction()) {
					conn.setAutoCommit(false);
				}
				value = this.executeUpdate(conn);

				if (!this.isNonTransaction()) {
					conn.commit();
				}
			} else {
				// In a transaction nothing is committed here; the caller's commit() or rollback()
				// decides.
				value = this.executeUpdate(this.transactionConnection);
			}
		} catch (LException de) {
			try {
				// conn is null inside a transaction, so the transaction connection is never rolled
				// back here.
				if (!this.isNonTransaction() && conn != null && !conn.isClosed()) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				// LAF_DAO_025: Exception Occured while connection rollback
				// => Exception caused SQLException
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeUpdate()",
						"Exception Occured : while connection rollback : " + e1));
				// A failing rollback throws LAF_DAO_025 in place of the original exception.
				throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + e1, e1);
			}
			throw de;

		} catch (Exception ex) {
			// LAF_DAO_027: Exception occurred
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeUpdate()", "LAF_DAO_027",
					"Exception occurred : " + ex));
			try {
				if (!this.isNonTransaction() && conn != null && !conn.isClosed()) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				// LAF_DAO_025: Exception Occured while connection rollback
				// => Exception caused SQLException
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeUpdate()",
						"LAF_DAO_025", "Exception Occured while connection rollback : " + e1));
				throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + e1, e1);
			}
			// LAF_DAO_027: Exception occurred
			throw new LafException("LAF_DAO_027", "Exception occurred : " + ex, ex);
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeUpdate()",
						"Exception occured while connection close : " + e));
			}
		}
		// This is always 0 because executeUpdate(Connection) returns 0. Per-statement counts come
		// from getAffectedRowCount().
		return value;
	}

	/**
	 * SQL Execute(Implement for getQuery type, executeQueryMultiDao) Store SQL
	 * execute Exclusive method
	 * 
	 * @param conn
	 *            Connection - DB connection
	 * @return LMultiData - number of updated or output data
	 */
	protected LMultiData executeQuery(Connection conn) throws LException {
		// array of SQL to execute
		LMultiData multiData = null;
		// Only the first queued entry runs; executeQuery(String, ...) ensures there is exactly
		// one.
		LCommonDao executeQueryObject = (LCommonDao) this.daoList.get(0);
		multiData = executeQueryObject.executeQuery(conn);
		// This is skipped if the query throws, so the entry stays queued and later executeQuery
		// calls fail with LAF_DAO_021.
		this.daoList.clear();
		return multiData;
	}

	/**
	 * SQL Execute(delete, insert, update Implemented in method) Store SQL execute
	 * Exclusive method
	 * 
	 * @param conn
	 *            Connection - DB connection
	 * @return int - always 0; per-statement counts are in getAffectedRowCount()
	 * @throws LException
	 */
	protected int executeUpdate(Connection conn) throws LException {

		// array of SQL to execute
		LCommonDao executeQueryObject = null;

		int size = this.daoList.size();
		this.affectedRowCount = null;
		// Counts line up with add order, so affectedRowCount[i] belongs to the i-th queued row. An
		// empty queue gives a zero-length array and runs nothing.
		this.affectedRowCount = new int[size];

		for (int i = 0; i < size; i++) {
			executeQueryObject = (LCommonDao) this.daoList.get(i);
			// If a statement throws, the rest are skipped, the queue is kept, and affectedRowCount
			// holds zeros from the failing index on.
			this.affectedRowCount[i] = executeQueryObject.executeUpdate(conn);
		}

		// remove all stored executing queries
		this.daoList.clear();
		this.firstAdded = false;
		// This marks the instance so that a repeated executeUpdate logs a warning.
		this.updated = true;
		return 0;
	}

	/**
	 * Start a transaction
	 */
	public void startTransaction() throws LException {
		// Each instance holds only one transaction connection, so a second start before commit()
		// or rollback() fails with LAF_DAO_017.
		if (this.inTransaction) {
			// LAF_DAO_017: Already transaction was started
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "startTransaction()", "LAF_DAO_017",
					"Already transaction was started"));
			throw new LafException("LAF_DAO_017", "Already transaction was started");
		} else {
			try {
				this.inTransaction = true;
				// This connection stays open until commit() or rollback() closes it.
				this.transactionConnection = this.getConnection(this.dbSpec);
				if (!this.isNonTransaction()) {
					this.transactionConnection.setAutoCommit(false);
				}
			} catch (Exception e) {
				// rollback() closes a connection already obtained and ends the transaction.
				try {
					this.rollback();
				} catch (LException e1) {
					// The original exception is the one thrown.
				}
				throw new LafException("LAF_DAO_027", "Exception occurred", e);
			}
		}
	}

	/**
	 * commit in transaction manager
	 */
	public void commit() throws LException {
		try {
			// With isNonTransaction() nothing is committed, but the connection is still closed
			// below.
			if (!this.isNonTransaction() && this.transactionConnection != null && !this.transactionConnection.isClosed()) {
				this.transactionConnection.commit();
			}
		} catch (Exception e) {
			// LAF_DAO_018: Exception Occured while commit
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "commit()", "LAF_DAO_018",
					"Exception Occured while commit : " + e));
			throw new LafException("LAF_DAO_018", "Exception Occured while commit", e);
		} finally {
			try {
				// The connection is closed even when the commit failed.
				if (this.transactionConnection != null && !this.transactionConnection.isClosed()) {
					this.transactionConnection.close();
				}
			} catch (SQLException e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "commit()",
						"Exception occured while connection close : " + e));
			}
			this.inTransaction = false;
			this.transactionConnection = null;
		}
	}

	/**
	 * rollback in transaction manager
	 */
	public void rollback() throws LException {
		try {
			if (!this.isNonTransaction() && this.transactionConnection != null && !this.transactionConnection.isClosed()) {
				this.transactionConnection.rollback();
			}
		} catch (Exception e) {
			// LAF_DAO_025: Exception Occured while connection rollback
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "rollback()", "LAF_DAO_025",
					"Exception Occured while connection rollback : " + e));
			throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback", e);
		} finally {
			try {
				// The connection is closed after rollback whether or not the rollback succeeded.
				if (this.transactionConnection != null) {
					this.transactionConnection.close();
				}
			} catch (SQLException e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "rollback()",
						"Exception occured while connection close : " + e));
			}
			this.inTransaction = false;
			this.transactionConnection = null;
		}
	}

	/**
	 * Return update count of each executed statement of the last executeUpdate
	 */
	public int[] getAffectedRowCount() {
		// This is null until the first executeUpdate. It returns the field itself, not a copy.
		return this.affectedRowCount;
	}
}

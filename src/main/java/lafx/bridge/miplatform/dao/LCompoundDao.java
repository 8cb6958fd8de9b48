package lafx.bridge.miplatform.dao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import laf.application.dao.transaction.LTransactionManager;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * <!-- @~en LCompoundDao provides method to execute query that include
 * CommonDao. This execute multiple queries transaction. -->
 */
public class LCompoundDao extends LAbstractAutoDao {

	/**
	 * Queued LCommonDao instances grouped by transaction spec. Each spec keeps its add order,
	 * which is also its execution order.
	 */
	private LMultiData commonDaos = new LMultiData();

	/**
	 * Only drives a warning on repeated executeUpdate calls; it does not block them.
	 */
	private boolean executed = false;

	/**
	 * The last query added, kept only for that warning text.
	 */
	private String queryString = null;

	/**
	 * Set by startTransaction. While true, executeUpdate and runQuery leave commit, rollback and
	 * close to commit() or rollback().
	 */
	private boolean transactionStarted = false;

	private LTransactionManager transactionManager = new LTransactionManager();

	/**
	 * Per-statement counts of the last spec run. LOB entries record 0.
	 */
	private int[] updateCounts = null;

	/**
	 * Spec and position ("spec|2") of each LOB entry queued in this batch.
	 */
	private List lobIndexes = new ArrayList();

	/**
	 * Constructor
	 */
	public LCompoundDao() {
	}

	/**
	 * <!-- @~en Append query and parameter to execute. -->
	 * @param newQueryString modified query statement .
	 * @param parameterData parameter data to apply query .
	 * @throws LException
	 */
	public void add(String newQueryString, LData parameterData) throws LException {
		add(newQueryString, parameterData, "default");
	}

	/**
	 * <!-- @~en Append query and parameter with LOB data to execute.
	 * The query is marked as LOB query and run with executeQuery
	 * instead of executeUpdate. -->
	 * @param newQueryString modified query statement .
	 * @param parameterData parameter data  to apply query .
	 * @throws LException
	 */
	public void addForLob(String newQueryString, LData parameterData) throws LException {
		addForLob(newQueryString, parameterData, "default");
	}

	/**
	 * <!-- @~en Append query and parameter to execute
	 * using specified transaction manager. -->
	 * @param newQueryString modified query statement .
	 * @param parameterData parameter data to apply query .
	 * @param transactionSpec transaction specification .  use this when using  transaction of other specification .
	 * @throws LException
	 */
	public void add(String newQueryString, LData parameterData, String transactionSpec) throws LException {

		queryString = newQueryString;

		LCommonDao newDao = new LCommonDao(newQueryString, parameterData, transactionSpec);
		commonDaos.add(transactionSpec, newDao);
	}

	/**
	 * <!-- @~en Append query and parameter with LOB data to execute
	 * using specified transaction manager. The query is marked as LOB query
	 * and run with executeQuery instead of executeUpdate. -->
	 * @param newQueryString modified query statement .
	 * @param parameterData parameter data to apply query .
	 * @param transactionSpec transaction specification. use this when using
	 * transaction of other specification .
	 * @throws LException
	 */
	public void addForLob(String newQueryString, LData parameterData, String transactionSpec) throws LException {

		queryString = newQueryString;

		// This marks the caller's own LData, so the flag stays on it after the call returns.
		parameterData.set("LAF_LOB_HIDDEN_KEY", "True");

		LCommonDao newDao = new LCommonDao(newQueryString, parameterData, transactionSpec);

		// Taken before the add, so it is the new entry's position. With two DAOs already queued
		// under the spec, "spec|2" is recorded.
		lobIndexes.add(transactionSpec + "|" + commonDaos.getDataCount(transactionSpec));

		commonDaos.add(transactionSpec, newDao);
	}

	/**
	 * <!-- @~en Append query and parameter(MultiData) to execute. -->
	 * @param newQueryString modified query statement .
	 * @param parameterDatas parameter data to apply query .
	 * @throws LException
	 */
	public void add(String newQueryString, LMultiData parameterDatas) throws LException {
		add(newQueryString, parameterDatas, "default");
	}

	/**
	 * <!-- @~en  Append query and parameter(MultiData) to execute using
	 * specified transaction manager. -->
	 * @param newQueryString modified query statement .
	 * @param parameterDatas parameter data to apply query .
	 * @param transactionKey transaction specification . use when using transaction
	 * of other specification .
	 * @throws LException
	 */
	public void add(String newQueryString, LMultiData parameterDatas, String transactionKey) throws LException {

		try {
			// Each row i becomes one LData holding every key's i-th value, e.g. keys ID and NAME
			// with 3 rows queue 3 DAOs.
			Set keySet = parameterDatas.keySet();
			int keySize = parameterDatas.keySize();
			Object[] keyName = keySet.toArray(new String[keySet.size()]);
			int keyCount = keyName.length;

			for (int i = 0; i < keySize; i++) {
				LData recordData = new LData();
				for (int j = 0; j < keyCount; j++) {
					recordData.set(keyName[j].toString(), parameterDatas.get(keyName[j].toString(), i));
				}
				add(newQueryString, recordData, transactionKey);
			}
		} catch (Exception e) {
			// Any failure, including one from the nested add, surfaces as LAF_DAO_026.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
				this.getClass().getName(),
				"add(String newQueryString, LMultiData parameterDatas, String dbSpec)",
				"LAF_DAO_026",
				"The form of LMultiData is invalid.\n Contents of MultiData : .\n" + parameterDatas.toString() + " : " + e));

			throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
		}
	}

	/**
	 * <!-- @~en Append query and parameter(MultiData) to execute. -->
	 * <!-- @~en The row count is taken from the first pivot key.
	 * Pivot key values are taken row by row, other values from the first row. -->
	 * @param newQueryString modified query statement .
	 * @param pivotKeys comma or space separated keys of parameterDatas
	 * whose values are taken row by row .
	 * @param parameterDatas parameter data to apply query .
	 * @throws LException
	 */
	public void add(String newQueryString, String pivotKeys, LMultiData parameterDatas) throws LException {
		add(newQueryString, pivotKeys, parameterDatas, "default");
	}

	/**
	 * <!-- @~en  Append query and parameter(MultiData) to execute using
	 * specified transaction manager. -->
	 * <!-- @~en The row count is taken from the first pivot key.
	 * Pivot key values are taken row by row, other values from the first row. -->
	 * @param newQueryString modified query statement .
	 * @param pivotKeys comma or space separated keys of parameterDatas
	 * whose values are taken row by row .
	 * @param parameterDatas parameter data to apply query .
	 * @param transactionSpec transaction specification. use when using
	 * transaction of other specification .
	 * @throws LException
	 */
	public void add(String newQueryString, String pivotKeys, LMultiData parameterDatas, String transactionSpec) throws LException {

		try {
			// Both comma and space separate keys, so "ID, SEQ" yields ID and SEQ.
			StringTokenizer st = new StringTokenizer(pivotKeys, ", ");
			ArrayList alPivotKeys = new ArrayList();
			while (st.hasMoreTokens()) {
				alPivotKeys.add(st.nextToken());
			}

			// The row count comes from the first pivot key only. An empty pivotKeys fails here and
			// is reported as LAF_DAO_026.
			int keySize = parameterDatas.keySize(alPivotKeys.get(0).toString());
			Set keySet = parameterDatas.keySet();
			Object[] keyName = keySet.toArray(new String[keySet.size()]);
			int keyCount = keyName.length;

			for (int i = 0; i < keySize; i++) {
				LData recordData = new LData();
				for (int j = 0; j < keyCount; j++) {
					// Non-pivot keys repeat row 0, e.g. pivot ID with 3 rows and a one-row USER
					// give 3 records, all carrying USER's first value.
					if (alPivotKeys.contains(keyName[j])) {
						recordData.set(keyName[j].toString(), parameterDatas.get(keyName[j].toString(), i));
					} else {
						recordData.set(keyName[j].toString(), parameterDatas.get(keyName[j].toString(), 0));
					}
				}
				add(newQueryString, recordData, transactionSpec);
			}
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
				this.getClass().getName(),
				"add(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec)",
				"LAF_DAO_026",
				"The form of LMultiData is invalid.\n Contents of MultiData : .\n" + parameterDatas.toString() + " : " + e));

			throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
		}
	}

	/**
	 * <!-- @~en Append query and parameter to execute. -->
	 * <!-- @~en Label on LData are insert for insert , update for update and delete for delete. -->
	 * <!--@~ko 전달된 LData 객체의 insert, update, delete 키에 담긴 LMultiData를
	 * 각각 insertQuery, updateQuery, deleteQuery와 함께 추가합니다.
	 * <ul><li>insert - 테이블 신규등록 작업의 정보</li>
	 *   <li>update - 테이블 수정 작업의 정보</li>
	 *   <li>delete - 테이블 삭제 작업의 정보</li>
	 * </ul>
	 * 그 밖의 키는 무시됩니다. -->
	 * @param datasetData Object including insert, update and delete data
	 * @throws LException
	 */
	public void addWithJobType(LData datasetData) throws LException {
		addWithJobType(datasetData, "default");
	}

	/**
	 * <!-- @~en Append query and parameter to execute. -->
	 * <!-- @~en Label on LData are insert for insert , update for update and delete for delete. -->
	 * @param datasetData Object including insert, update and delete data .
	 * @param transactionSpec transaction specification. use when using transaction
	 * of other specification .
	 * @throws LException
	 */
	public void addWithJobType(LData datasetData, String transactionSpec) throws LException {
		// This local shadows the field, so the field keeps its previous value.
		String queryString = "";

		try {
			Set datasetKey = datasetData.keySet();
			int datasetKeySize = datasetKey.size();
			Object[] keyName = datasetKey.toArray(new String[datasetKey.size()]);

			// Keys are processed in the key set's iteration order, not as insert, update, delete.
			for (int i = 0; i < datasetKeySize; i++) {
				String jobType = (String) keyName[i];
				LMultiData mdata;

				// The queries come from setInsertQuery, setUpdateQuery and setDeleteQuery. One
				// that was never set is the empty string.
				if (jobType.equals("insert")) {
					queryString = insertQuery;
					mdata = (LMultiData) datasetData.get("insert");
				} else if (jobType.equals("update")) {
					queryString = updateQuery;
					mdata = (LMultiData) datasetData.get("update");
				} else if (jobType.equals("delete")) {
					queryString = deleteQuery;
					mdata = (LMultiData) datasetData.get("delete");
				} else {
					// Keys other than insert, update and delete are ignored.
					continue;
				}
				add(queryString, mdata, transactionSpec);
			}
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
				this.getClass().getName(),
				"addWithJobType(LData datasetData, String dbSpec)",
				"LAF_DAO_026",
				"The form of LMultiData is invalid.\n Contents of MultiData : .\n" + datasetData.toString() + " : " + e));

			throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
		}
	}

	/**
	 * <!--@~ko 정의된 쿼리와 파라메터 데이터를 이용해서 데이터를 조회하고,
	 * 그 결과를 LMultiData 형태로 돌려줍니다.
	 * 실행되지 않은 쿼리가 남아 있으면 에러가 발생합니다. -->
	 * <!--@~en Inquiry data by using pre-defined query and
	 * paramter data and return the result as LMultiData. Fails if
	 * queries that were not executed yet exist. -->
	 * @param key dataset key
	 * @param queryString SQL to execute
	 * @param parameterData parameter value applied to SQL
	 * @throws LException
	 */
	public LMultiData executeQuery(String key, String queryString, LData parameterData) throws LException {
		return executeQuery(key, queryString, parameterData, "default");
	}

	/**
	 * <!-- @~en Inquiry data by using pre-defined query and
	 * paramter data and return the result as LMultiData. Fails if
	 * queries that were not executed yet exist. -->
	 * @param key dataset key
	 * @param queryString SQL to execute
	 * @param parameterData parameter value applied to SQL
	 * @param transactionSpec transaction specification which is currently applied
	 * @throws LException
	 */
	public LMultiData executeQuery(String key, String queryString, LData parameterData, String transactionSpec) throws LException {

		LMultiData resultMultiData = null;

		// Only the given spec is checked. Entries under other specs do not block this call and stay
		// queued.
		if (commonDaos.keySize(transactionSpec) != 0) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
				this.getClass().getName(),
				"executeQuery(String datasetName, String newQueryString, LData parameterData, String dbSpec)",
				"LAF_DAO_021",
				"Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery()."));

			throw new LafException(
				"LAF_DAO_021",
				"Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery().");
		}

		LCommonDao queryRunner = new LCommonDao(key, queryString, parameterData, dbSpec);
		// Queued so that executeQuery(conn, spec) finds it at position 0.
		commonDaos.add(transactionSpec, queryRunner);

		resultMultiData = runQuery(transactionSpec);

		return resultMultiData;
	}

	/**
	 * Runs the single queued query. The spec's queue is cleared on every outcome.
	 */
	private LMultiData runQuery(String transactionSpec) throws LException {
		LMultiData resultMultiData = null;

		try {
			Connection conn = transactionManager.getConnection(transactionSpec);
			resultMultiData = executeQuery(conn, transactionSpec);
		} catch (LException e) {
			// throw again!!
			throw e;
		} catch (Exception e) {
			// LException passes through unchanged; anything else becomes LAF_DAO_027.
			throw new LafException("LAF_DAO_027", "Exception occurred", e);
		} finally {
			commonDaos.remove(transactionSpec);
			// Inside a started transaction the connection stays open for commit() or rollback().
			if (!transactionStarted) {
				try {
					transactionManager.close();
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(
						this.getClass().getName(),
						"executeQuery(String txSpec)",
						"Exception occurred : " + e));
				}
			}
		}
		return resultMultiData;
	}

	/**
	 * <!-- @~en This method execute query. This method executes
	 * transaction/non-tranaction according to the non-transaction setting. -->
	 * @return 0
	 * @throws LException
	 */
	public int executeUpdate() throws LException {
		// A repeated run only logs a warning and still executes.
		if (executed) {
			LLog.warn.println("Transaction Warning : executeUpdate method already executed => [" + queryString + "]");
		}

		int returnValue = 0;
		Connection conn = null;

		try {
			Set transactionKeySet = commonDaos.keySet();
			Iterator tKeyIter = transactionKeySet.iterator();
			while (true) {
				if (!tKeyIter.hasNext())
					break;
				String transactionKey = (String) tKeyIter.next();
				// One connection per spec. Autocommit is turned off on each one unless the DAO
				// runs non-transactionally.
				conn = transactionManager.getConnection(transactionKey);
				if (!isNonTransaction())
					conn.setAutoCommit(false);
				// Only the last spec's return value is kept, and the overload below always returns
				// 0.
				returnValue = executeUpdate(conn, transactionKey);
			}

			// While startTransaction is in effect, committing is left to commit().
			if (!isNonTransaction())
				if (!transactionStarted)
					transactionManager.commit();
		} catch (LException e) {
			// A failed rollback replaces the original exception with LAF_DAO_025.
			try {
				if (!isNonTransaction())
					if (!transactionStarted)
						transactionManager.rollback();
			} catch (Exception e1) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"executeUpdate()",
					"LAF_DAO_025",
					"Exception Occured while connection rollback : " + e1));

				throw new LafException(
					"LAF_DAO_025",
					"Exception Occured while connection rollback : " + e1,
					e1);
			}
			// throw again!!
			throw e;
		} catch (Exception e) {
			// A failure other than LException is wrapped as LAF_DAO_027 after the rollback
			// attempt.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeUpdate()", "LAF_DAO_027", "Exception occurred : " + e));

			try {
				if (!isNonTransaction())
					if (!transactionStarted)
						transactionManager.rollback();
			} catch (Exception e1) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"executeUpdate()",
					"LAF_DAO_025",
					"Exception Occured while connection rollback : " + e1));

				throw new LafException(
					"LAF_DAO_025",
					"Exception Occured while connection rollback : " + e1,
					e1);
			}
			throw new LafException("LAF_DAO_027", "Exception occurred : " + e, e);
		} finally {
			// The queue is emptied even after a failure, so a retry must add its queries again.
			commonDaos.clear();
			lobIndexes.clear();
			if (!transactionStarted) {
				try {
					transactionManager.close();
				} catch (Exception e) {
					LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeUpdate()", "Exception occurred : " + e));
				}
			}
		}
		return returnValue;
	}

	protected int executeUpdate(Connection conn, String transactionKey) throws LException {

		int returnValue = 0;

		// updateCounts is rebuilt for each spec, so after a run over several specs it holds only
		// the last one's counts.
		int keySize = commonDaos.keySize(transactionKey);
		updateCounts = null;
		updateCounts = new int[keySize];

		for (int i = 0; i < keySize; i++) {
			LCommonDao currentDao = (LCommonDao) commonDaos.get(transactionKey, i);

			// LOB entries run through executeQuery and count 0.
			if (isLobIndex(transactionKey + "|" + i)) {
				updateCounts[i] = 0;
				currentDao.executeQuery(conn);
			} else {
				updateCounts[i] = currentDao.executeUpdate(conn);
			}
		}
		executed = true;
		return returnValue;
	}

	private boolean isLobIndex(String key) {
		
		boolean isLobIndexValue = false;
		
		for(int i = 0; i < lobIndexes.size(); i++){
			if(key.equals(lobIndexes.get(i))){
				isLobIndexValue = true;
				break;
			}
		}
		return isLobIndexValue;
	}
	
	/**
	 * Compound execution always needs a spec, so the single-connection overloads reject every call
	 * with LAF_DAO_013.
	 */
	protected int executeUpdate(Connection conn) throws LException {

		LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeUpdate(Connection conn)", "LAF_DAO_013", "Can't use this method"));
		throw new LafException("LAF_DAO_013", "Can't use this method");
	}

	protected LMultiData executeQuery(Connection conn, String transactionKey) throws LException {
		LMultiData resultMultiData = null;

		// Only the first queued entry runs; executeQuery has already ensured it is the only one.
		LCommonDao theDao = (LCommonDao) commonDaos.get(transactionKey, 0);
		resultMultiData = theDao.executeQuery(conn);

		return resultMultiData;
	}

	protected LMultiData executeQuery(Connection conn) throws LException {
		LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeQuery(Connection conn)", "LAF_DAO_013", "Can't use this method"));
		throw new LafException("LAF_DAO_013", "Can't use this method");
	}

	protected LMultiData executeQueryForSingle(Connection conn) throws LException {
		LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "executeQueryForSingle(Connection conn)", "LAF_DAO_013", "Can't use this method"));
		throw new LafException("LAF_DAO_013", "Can't use this method");
	}

	/**
	 * <!--@~ko 트랜잭션을 시작합니다.
	 * 이 명령으로 시작되고 commit() 또는 rollback()으로 끝나는 사이에 실행되는 
	 * SQL문은 커밋되거나 커넥션이 닫히지 않습니다. -->
	 * <!-- @~en Start transaction. SQLs executed between the call of this method
	 * and commit() or rollback() are not committed and their connections are not
	 * closed until then. Fails if a transaction was already started. -->
	 * @throws LException
	 */
	public void startTransaction() throws LException {
		// Nesting is refused: a second call throws LAF_ADAO_012.
		if (transactionStarted)
			throw new LafException("LAF_ADAO_012", "Already transaction was started");
		transactionStarted = true;
	}

	/**
	 * <!-- @~en Commit transaction occurred in
	 * LCompoundDao. Unless this method is called, query will not be effective in
	 * DB.  -->
	 * @throws LException
	 */
	public void commit() throws LException {
		try {
			// This error is caught below and surfaces as LAF_DAO_018, with it as the cause.
			if (!transactionStarted) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"commit()",
					"LAF_DAO_020",
					"Transaction was not started or ended"));

				throw new LafException("LAF_DAO_020", "Transaction was not started or ended");
			}

			// In non-transaction mode nothing is committed here, but the manager is still closed.
			if (!isNonTransaction()) {
				transactionManager.commit();
			}
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "commit()", "LAF_DAO_018", "Exception Occured while commit : " + e));
			throw new LafException("LAF_DAO_018", "Exception Occured while commit", e);
		} finally {
			try {
				transactionManager.close();
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "commit()", "Exception occurred : " + e));
			}
			transactionStarted = false;
		}
	}

	/**
	 * <!-- @~en Rollback transacion occurred in
	 * LCompoundDao. With this, SQL will be canceled and record will be not be
	 * updated in DB. -->
	 * @throws LException
	 */
	public void rollback() throws LException {

		try {
			// This error is likewise caught below and reported as LAF_DAO_025.
			if (!transactionStarted) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"rollback()",
					"LAF_DAO_020",
					"Transaction was not started or ended"));

				throw new LafException("LAF_DAO_020", "Transaction was not started or ended");
			}
			if (!isNonTransaction()) {
				transactionManager.rollback();
			}
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
				this.getClass().getName(),
				"rollback()",
				"LAF_DAO_025",
				"Exception Occured while connection rollback : " + e));

			throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback", e);
		} finally {
			try {
				transactionManager.close();
			} catch (Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "rollback()", "Exception occurred : " + e));
			}
			transactionStarted = false;
		}
	}

	/**
	 * <!-- @~en get the named dataset, or an empty LMultiData when it does not exist . -->
	 * @param datasetData dataset .
	 * @param datasetName dataset name .
	 */
	public LMultiData getDataset(LData datasetData, String datasetName) {
		// A missing name yields a fresh empty LMultiData that is not linked to datasetData.
		if (datasetData.get(datasetName) == null) {
			return new LMultiData();
		}
		return (LMultiData) datasetData.get(datasetName);
	}
}

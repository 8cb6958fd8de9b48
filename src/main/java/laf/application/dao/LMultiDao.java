package laf.application.dao;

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
 * <pre>
 * ====== Summary ======
 * This class enables to execute several queries for several set of data.
 * In case you want to execute query for several set of data, this class might
 * be useful.
 * </pre>
 */
@SuppressWarnings("unchecked")
public class LMultiDao extends LAbstractAutoDao {

    /**
     * Query statement.
     */
    private String queryString = null;

    /**
     * List for query being executed.
     */
    private List     daoList = null;

    /**
     * Whether the first query has been added.
     */
    private boolean queryAdded = false;

    /**
     * <code>transaction</code> started in <code>startTransaction()</code> is set to <em>true</em>.
     * and commited in <code>commit()</code>. Or rollbacked in <code>rollback()</code>.
     */
    private boolean transactionStarted = false;

    /**
     * <code>executeUpdate()</code> has been executed.
     */
    private boolean updateExecuted = false;

    /**
     * Connection for transaction.
     */
    private Connection transactionConnection = null;

    /**
     * Affeted row count.
     */
    private int[] affectedRowCounts = null;

    /**
     * Constructor for executing query which has no parameter.
     */
    public LMultiDao() {

        // queryString stays null here, so add() fails with LAF_DAO_010 until setQueryString() is
        // called.
        daoList = new ArrayList();
    }

    /**
     * Constructor for executing query.
     * @param parameterQueryString Query statement. in every layer name ID is described.
     */
    public LMultiDao(String parameterQueryString) {

        // Uses the "default" DB specification.
        this(parameterQueryString, "default");
    }

    /**
     * Constructor for executing query.
     * @param parameterQueryString Query statement. in every layer name ID is described.
     * @param parameterDbSpec DB Specification.
     */
    public LMultiDao(String parameterQueryString, String parameterDbSpec) {

        queryString = parameterQueryString;
        dbSpec      = parameterDbSpec;

        daoList = new ArrayList();
    }

    /**
     * Method for changing query statement.
     * @param parameterQueryString Query statement. in every layer name ID is described.
     */
    public void setQueryString(String parameterQueryString) {

        // After the first add, later daos still take the query maker of the first dao, even though
        // they receive this new string.
        queryString = parameterQueryString;
    }

    /**
     * Set LData.
     * It is necessary to set required parameters in query xml to LData.
     * @param parameterData LData that contains required data for query.
     * @throws LException Error was occurred.
     */
    public void add(LData parameterData) throws LException {

        LCommonDao dao = null;

        if (queryString == null) {

            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "add(LData parameterData)",
                    "LAF_DAO_010",
                    "There is no query setting. Please set query name into constructor."));

            throw new LafException("LAF_DAO_010", "There is no query setting. Please set query name into constructor..");

        } else {

            // The first add builds its dao with the full constructor. Later adds copy the query
            // maker of that first dao, so every queued dao shares one query maker.
            if (!queryAdded) {
                dao = new LCommonDao(queryString, parameterData, dbSpec);
                queryAdded = true;
            } else {
                dao = new LCommonDao();
                // This relies on index 0 of daoList still being the dao created when queryAdded
                // was set.
                LCommonDao firstDao = (LCommonDao) daoList.get(0);
                dao.setQueryParameter(queryString, parameterData, dbSpec);
                dao.setQueryMaker(firstDao.getQueryMaker());
            }

            daoList.add(dao);
        }
    }

    /**
     * Set LMultiData.
     * It is necessary to set required parameters in query xml to LMultiData.
     * "LMultiData" corresponding to the same key value is registered with one query execution.
     * When there are multiple key values, register them with the same number of multiple query execution.
     * Register with a maximum number of data.
     * @param parameterDatas LMultiData that contains required data for query.
     * @throws LException Error was occurred.
     */
    public void add(LMultiData parameterDatas) throws LException {

        try {
            Set    keySet  = parameterDatas.keySet();
            int    maxSize = parameterDatas.getMaxDataCount();
            // Keys are copied into a String array, so a key of another type raises
            // ArrayStoreException. That is caught below and reported as LAF_DAO_026.
            Object[] keys  = keySet.toArray(new String[keySet.size()]);
            int    keyCnt  = keys.length;

            // One LData is built per index up to the largest value count. If key A holds 3 values
            // and B holds 2, three rows are queued, and row j reads get(key, j) for every key.
            for (int j = 0; j < maxSize; j++) {
                LData data = new LData();
                for (int k = 0; k < keyCnt; k++) {
                    data.set(keys[k].toString(), parameterDatas.get(keys[k].toString(),j));
                }
                this.add(data);
            }

        } catch (LException e) {

            // LException from the nested add, such as LAF_DAO_010, passes through unwrapped. Any
            // other exception becomes LAF_DAO_026.
            throw e;

        } catch (Exception e) {

            String message = "The form of LMultiData is invalid." +
                             "\n Contents of MultiData : ." + "\n" + parameterDatas.toString() +
                             " : "+ e;
            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "add(LMultiData parameterDatas)",
                    "LAF_DAO_026",
                    message));
            throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
        }
    }

    /**
     * Set LMultiData.
     * It is necessary to set required parameters in query xml to LMultiData.
     * "LMultiData" corresponding to the key value string is registered with one query execution.
     * When there are multiple key values, register them with the same number of multiple query execution.
     * Register with the number of data corresponding to the string specified at pivotKeys.
     * @param pivotKeys Key string which is registered in LData separated by commas.
     * @param parameterDatas LMultiData that contains required data for query.
     * @throws LException Error was occurred.
     */
    public void add(String pivotKeys, LMultiData parameterDatas) throws LException {

        try {
        	// Comma and space are both delimiters, so "ID, SEQ" and "ID,SEQ" both give [ID, SEQ].
        	// An empty or null pivotKeys makes the next lines throw, and that is reported as
        	// LAF_DAO_026.
        	StringTokenizer st = new StringTokenizer(pivotKeys, ", " ); 
        	ArrayList pivotKeys_tokens = new ArrayList() ; 
        	
        	while(st.hasMoreTokens()){
        	      pivotKeys_tokens.add( st.nextToken() ) ;
        	}

        	// The row count comes from the first pivot key only. Other pivot keys are read at the
        	// same indexes.
        	int datasize = parameterDatas.keySize(pivotKeys_tokens.get(0).toString());
            Set    keySet  = parameterDatas.keySet();
            Object[] keys  = keySet.toArray(new String[keySet.size()]);
            int    keyCnt  = keys.length;

            for (int j = 0; j < datasize; j++) {
                LData data = new LData();
                for (int k = 0; k < keyCnt; k++) {
		                /* pivotKeysに設定されたキー名とcontainsの引数が等しい場合、一致したデータをLMultiDataから取り出す */
		                if(pivotKeys_tokens.contains(keys[k]))
		                {
		                	data.set(keys[k].toString(), parameterDatas.get(keys[k].toString(),j));
		                }
		                else
		                {
		                	data.set(keys[k].toString(), parameterDatas.get(keys[k].toString(),0));
		                }
                }
                this.add(data);
            }

        } catch (Exception e) {

            // This catch also receives LException from the nested add, so here even LAF_DAO_010 is
            // wrapped as LAF_DAO_026.
            String message = "The form of LMultiData is invalid." +
                             "\n Contents of MultiData : ." + "\n" + parameterDatas.toString() +
                             " : "+ e;
            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "add(String pivotKeys, LMultiData parameterDatas)",
                    "LAF_DAO_026",
                    message));
            throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
        }
    }

    /**
     * Executing "select statement".
     * Execute given query statement.
     * This method realizes statement dinamic change.
     *
     * @param parameterQueryString Query statement.
     * @param parameterData DTO Dao.
     * @return LMultiData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQuery(String, LData, String)
     */
    public LMultiData executeQuery(String parameterQueryString, LData parameterData)
        throws LException {

        return executeQuery(parameterQueryString, parameterData, "default");
    }

    /**
     * Executing "select statement".
     * Execute given query statement.
     * This method realizes statement dinamic change.
     *
     * @param parameterQueryString Query statement.
     * @param parameterData DTO Dao.
     * @param parameterDbSpec DB Connection.
     * @return LMultiData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQuery(String, LData)
     */
    public LMultiData executeQuery(String parameterQueryString, LData parameterData, String parameterDbSpec)
        throws LException {

        LCommonDao dao = null;

        // The executeQuery methods run only daoList.get(0). Rows queued by add() must be executed
        // with executeUpdate() first, or this query would not be the one run.
        if (daoList.size() != 0) {

            String message = "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery().";

            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "executeQuery(String newQueryString, LData parameterData, String dbSpec)",
                    "LAF_DAO_021",
                    message));
            throw new LafException("LAF_DAO_021", message);
        }

        // executeQueuedQuery() takes the connection of the dao's dbSpec, parameterDbSpec.
        dao = new LCommonDao(parameterQueryString, parameterData, parameterDbSpec);

        daoList.add(dao);
        return executeQueuedQuery();
    }

    /**
     * Executing select statement which is set in query list.
     * Must not use this method directly. Please use executeQuery(String, LData).
     *
     * @return LMultiData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQuery(String, LData, String)
     */
    private LMultiData executeQueuedQuery() throws LException {

        Connection conn = null;

        try {

            // Outside a transaction, or for another dbSpec, a connection is opened for this call and
            // closed in finally. Inside one, the shared transactionConnection is used and left open
            // for commit() or rollback().
            String queryDbSpec = ((LCommonDao) daoList.get(0)).dbSpec;
            if (!transactionStarted || !dbSpec.equals(queryDbSpec)) {

                conn = getConnection(queryDbSpec);
                return executeQuery(conn);

            } else {

                return executeQuery(transactionConnection);
            }

        } catch (LException e) {

            throw e;

        } catch (Exception e) {

            String message = "Exception occurred";
            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "executeQuery()",
                    "LAF_DAO_027",
                    message + " : " + e));
            throw new LafException("LAF_DAO_027", message, e);

        } finally {

            try {

                // conn is set only on the non-transaction path, so the transaction connection is
                // never closed here.
                if (conn != null && conn.isClosed() == false) {

                    conn.close();
                }

            } catch (SQLException e1) {

                // A close failure is only logged, so it neither replaces the query result nor
                // hides an exception already thrown.
                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "executeQuery()",
                        "Exception occurred while connection closes" + " : " + e1.toString()));
            }
        }
    }

    /**
     * Executing select statement for a single result.
     *
     * @param parameterQueryString Query statement.
     * @param parameterData DTO Dao.
     * @return LData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQueryForSingle(String, LData, String)
     */
    public LData executeQueryForSingle(String parameterQueryString, LData parameterData)
        throws LException {

        return executeQueryForSingle(parameterQueryString, parameterData, "default");
    }

    /**
     * Executing select statement for a single result.
     *
     * @param parameterQueryString Query statement.
     * @param parameterData DTO Dao.
     * @param parameterDbSpec DB Conncection.
     * @return LData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQueryForSingle(String, LData)
     */
    public LData executeQueryForSingle(String parameterQueryString, LData parameterData, String parameterDbSpec)
        throws LException {

        LCommonDao dao = null;

        if (daoList.size() != 0) {

            String message = "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery().";

            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "executeQueryForSingle(String newQueryString, LData parameterData, String dbSpec)",
                    "LAF_DAO_021",
                    message));

            throw new LafException("LAF_DAO_021", message);
        }

        dao = new LCommonDao(parameterQueryString, parameterData, parameterDbSpec);
        daoList.add(dao);

        return executeQueuedSingleQuery();
    }

    /**
     * Executing select statement for a single result.
     * Get data which has been added to the query object and execute it.
     *
     * @return LData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQueryForSingle(String, LData, String)
     */
    private LData executeQueuedSingleQuery() throws LException {

        Connection conn = null;

        try {
            String queryDbSpec = ((LCommonDao) daoList.get(0)).dbSpec;
            if (!transactionStarted || !dbSpec.equals(queryDbSpec)) {
                conn = getConnection(queryDbSpec);
                return executeQueryForSingle(conn);
            } else {
                return executeQueryForSingle(transactionConnection);
            }

        } catch (LException e) {

            throw e;

        } catch (Exception e) {

            String message = "Exception occurred";
            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "executeQueryForSingle()",
                    "LAF_DAO_027",
                    message + " : " + e));
            throw new LafException("LAF_DAO_027", message, e);

        } finally {

            try {
                if (conn != null && conn.isClosed() == false) {
                    conn.close();
                }
            } catch (SQLException e1) {
                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "executeQueryForSingle()",
                        "Exception occurred while connection closes" + " : " + e1.toString()));
            }
        }
    }

    /**
     * <pre>
     * Executing Insert, Update, Delete statement.
     * This method execute prepared statement added tentatively.
     * </pre>
     * @return int Always 0. Use getAffectedRowCount() for the processed row counts.
     * @throws LException Error was occurred.
     * @see #executeUpdate(Connection)
     */
    public int executeUpdate() throws LException {

        int nCount = 0;
        int nRet   = 0;

        Connection conn = null;

        // A repeated call only logs a warning and still executes whatever is queued.
        if (updateExecuted) {
            LLog.warn.println("Transaction Warning : executeUpdate method was already executed => ["+queryString+"]");
        }

        try {
            if (!transactionStarted) {

                conn = getConnection(dbSpec);
                // In non-transaction mode autocommit is left as the connection provides it, and
                // neither commit nor rollback is issued.
                if (!isNonTransaction()) {
                    conn.setAutoCommit(false);
                }
                // All queued statements run on one connection and are committed together. If any
                // of them fails, the rollback below undoes the earlier ones as well.
                nCount = executeUpdate(conn);
                if (!isNonTransaction()) {
                    conn.commit();
                }

            } else {

                nCount = executeUpdate(transactionConnection);
            }

            nRet = nCount;

        } catch (LException e) {

            // Rollback applies only to the locally opened connection. Inside a transaction conn is
            // null, so undoing the work is left to rollback().
            try {
                if (!isNonTransaction() && conn != null && conn.isClosed() == false) {
                    conn.rollback();
                }
            } catch (SQLException e1) {
                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "executeUpdate()",
                        "Exception Occured : while connection rollback : " + e1));
                // If the rollback itself fails, LAF_DAO_025 is thrown in place of the original
                // exception.
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + e1, e1);
            }
            throw e;

        } catch (Exception e) {

            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "executeUpdate()",
                    "LAF_DAO_027",
                    "Exception occurred" + " : " + e));
            try {
                if (!isNonTransaction() && conn != null && conn.isClosed() == false) {
                    conn.rollback();
                }
            } catch (SQLException e1) {
                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "executeUpdate()",
                        "LAF_DAO_025",
                        "Exception Occured while connection rollback" + " : " + e1));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback" + " : " + e1, e1);
            }

            // Non-LException failures, such as SQLException from setAutoCommit or commit, are
            // wrapped as LAF_DAO_027 after rollback.
            throw new LafException("LAF_DAO_027", "Exception occurred" + " : " + e, e);

        } finally {

            try {
                if (conn != null && conn.isClosed() == false) {
                    conn.close();
                }
            } catch (Exception e) {  //クローズ時エラーはログ出力にてテキトーに流す
                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "executeUpdate()",
                        "Exception occured while connection closes" + " : " + e));
            }
        }
        return nRet;
    }

    /**
     * Executing "select statement".
     * @param connection Connection object.
     * @return LMultiData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQuery(String, LData)
     */
    protected LMultiData executeQuery(Connection connection) throws LException {

        LCommonDao dao = null;
        LMultiData data = null;

        // Only the first queued dao is executed. daoList is cleared after the run, failed or not.
        dao = (LCommonDao) daoList.get(0);
        try {
            data = dao.executeQuery(connection);
        } finally {
            daoList.clear();
        }

        return data;
    }

    /**
     * Executing select statement for a single result.
     * @param connection Connectionオブジェクト
     * @return LData This contains value corresponding to query result.
     * @throws LException Error was occurred.
     * @see #executeQueryForSingle(String, LData)
     */
    protected LData executeQueryForSingle(Connection connection)
        throws LException {

        LCommonDao dao = null;
        LData    data = null;

        // Same rule as executeQuery(Connection): only index 0 runs, and the list is cleared after.
        dao = (LCommonDao) daoList.get(0);
        try {
            data = dao.executeQueryForSingle(connection);
        } finally {
            daoList.clear();
        }

        return data;
    }

    /**
     * <pre>
     * Executing Insert, Update, Delete statement.
     * This method execute prepared statement added tentatively.
     * The row count of each statement is stored for getAffectedRowCount().
     * </pre>
     *
     * @param connection Connectionオブジェクト
     * @return int Always 0.
     * @throws LException Error was occurred.
     * @see #executeUpdate()
     */
    protected int executeUpdate(Connection connection) throws LException {

        LCommonDao dao = null;
        int    nRet  = 0;

        int size = daoList.size();
        // The array is replaced before any statement runs. Index i matches the i-th add, and with
        // nothing queued it has length 0. If statement i throws, the array keeps the counts before
        // i and zeros from i on.
        affectedRowCounts = null;
        affectedRowCounts = new int[size];
        for (int i = 0; i < size; i++) {
            dao = (LCommonDao) daoList.get(i);
            affectedRowCounts[i] = dao.executeUpdate(connection);
        }
        // Clearing lets the executeQuery methods pass their empty-list check afterwards, and the
        // next add() starts a new first dao.
        daoList.clear();
        queryAdded = false;

        // Set only after every queued statement has run without an exception.
        updateExecuted = true;

        return nRet;
    }

    /**
     *  Trancation starts. Obtain DB Connection.
     * @see #commit
     * @see #rollback
     * @throws LException 実行時例外
     */
    public void startTransaction() throws LException {

        // A second start on the same instance is rejected with LAF_DAO_017.
        if (transactionStarted) {
            String message = "Already transaction was started";
            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "startTransaction()",
                    "LAF_DAO_017",
                    message));
            throw new LafException("LAF_DAO_017", message);
        }

        try {

            transactionStarted = true;
            transactionConnection = getConnection(dbSpec);
            // Autocommit is turned off only when transactions are in use, so commit() and
            // rollback() are what end the work.
            if (!isNonTransaction()) {
                transactionConnection.setAutoCommit(false);
            }

        } catch (Exception e) {

            // rollback() closes a connection already obtained and ends the transaction.
            try {
                rollback();
            } catch (LException e1) {
                // The original exception is the one thrown.
            }
            throw new LafException("LAF_DAO_027", "Exception occurred", e);
        }
    }

    /**
     * Commit the transaction and close the DB connection.
     * @see #startTransaction
     * @see #rollback
     * @throws LException 実行時例外
     */
    public void commit() throws LException {

        try {

            // In non-transaction mode no commit is issued, and the connection is only closed.
            if (!isNonTransaction()) {
                if (transactionConnection != null && transactionConnection.isClosed() == false) {

                    transactionConnection.commit();
                }
            }

        } catch (Exception e) {

            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "commit()",
                    "LAF_DAO_018",
                    "Exception Occured while commit : " + e));
            throw new LafException("LAF_DAO_018", "Exception Occured while commit : " + e, e);

        } finally {

            try {
                // The connection is closed even when commit fails, so the same connection cannot
                // be rolled back afterwards.
                if (transactionConnection != null && transactionConnection.isClosed() == false) {

                    transactionConnection.close();
                }
            } catch (SQLException e1) {
                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "commit()",
                        "Exception occured while connection closes" + " : " + e1));
            }
            transactionStarted = false;
            transactionConnection = null;
        }
    }

    /**
     * Roll back the transaction and close the DB connection.
     * @see #startTransaction
     * @see #commit
     * @throws LException 実行時例外
     */
    public void rollback() throws LException {

        try {
            if (!isNonTransaction()) {
                if (transactionConnection != null && transactionConnection.isClosed() == false) {

                    transactionConnection.rollback();
                }
            }

        } catch (Exception e) {
            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(),
                    "rollback()",
                    "LAF_DAO_025",
                    "Exception Occured while connection rollback : " + e));
            throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + e, e);

        } finally {

            try {

                // Unlike commit(), close is called here without checking isClosed().
                if (transactionConnection != null) {
                    transactionConnection.close();
                }

            } catch (SQLException e1) {

                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "rollback()",
                        "Exception occured while connection closes" + " : " + e1));
            }
            transactionStarted = false;
            transactionConnection = null;
        }
    }

/**
 * Return the number of processed row to the specified query.
 * Return the number of processed row to the specified query as integer array.
 * @return int[] Number of processed row to the specified query.
 */
public int[] getAffectedRowCount() {
    // This is null until executeUpdate has run. The field itself is returned, and each
    // executeUpdate replaces it.
    return affectedRowCounts;
}
}

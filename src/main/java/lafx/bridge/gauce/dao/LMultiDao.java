/*
 * Queues parameter sets for one update statement and runs them together on one JDBC connection, or
 * runs a single select through the same queue. The add methods wrap each parameter set in an
 * LCommonDao, and only the first one builds the query maker, which later entries reuse.
 * executeUpdate either opens its own connection or uses the one held open by startTransaction; a
 * transaction then ends only through commit or rollback. The queue, the first-entry flag, the
 * transaction flag and connection, and the row-count array are instance state, so one instance
 * must not be shared between concurrent callers.
 */
package lafx.bridge.gauce.dao;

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
import lafx.bridge.miplatform.dao.LAbstractAutoDao;

/**
 * 複数のクエリを一度に実行するために使用するクラスである。<br>
 * ResultSet を取得しないもの(insert, delete, update)のみの利用が可能となっている。<br>
 * executeUpdate() を実行する際は、自動的にコミットが行われる。startTransactionを実行しトランザクションを開始した場合、コミットはcommit()を明示的に実行する必要がある。
 * 
 */
public class LMultiDao extends LAbstractAutoDao{

    //クエリ
    private String queryString = null;
    
    //行われる予定の処理をListに保持するためのクラス
    private List daoList = null;
    
    //初回処理であるかをチェックするためのフラグ
    private boolean firstDaoAdded = false;
    
    //トランザクションの開始をチェックするフラグ
    private boolean transactionStarted = false;
    
    /**
     * Set after the first queue that runs without error and never reset, so every later
     * executeUpdate only logs a warning; it never blocks the call.
     */
    private boolean executed = false;
    
    //トランザクションを行うコネクション
    private Connection transactionConnection = null; 
    
    //実行結果
    private int[] affectedRowCounts = null;  
    
    
    /**
     * コンストラクタ
     *
     */
    public LMultiDao(){
        // queryString stays null here, so add throws LAF_DAO_010 until setQueryString is called,
        // and dbSpec keeps whatever the superclass gives it.
        daoList = new ArrayList();
    }
    
    /**
     * コンストラクタ
     * @param queryString クエリ
     */
    public LMultiDao(String queryString){
        // Without a data source name the literal "default" is used, the same value
        // executeQuery(String, LData) passes.
        this(queryString, "default");
    }
    
    /**
     * コンストラクタ
     * @param queryString クエリ
     * @param dbSpec データソース
     */
    public LMultiDao(String queryString, String dbSpec){
        this.queryString = queryString;
        this.dbSpec = dbSpec;
        daoList = new ArrayList();
    }
    
    /**
     * 発行するクエリを設定する。
     * @param queryString クエリ
     */
    public void setQueryString(String queryString){
        this.queryString = queryString;
    }
    
    /**
     * ひとつのクエリに対するPARAMETERのデータを実行待ちクエリリストに保持する。
     * @param parameterData PARAMETERのデータを格納したLData
     * @exception LException
     */
    public void add(LData parameterData)  throws LException{
        // Every queued entry carries the same queryString and the current dbSpec; only the
        // parameter data differs between entries.
        LCommonDao dao = null;
        if(queryString == null){
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "add(LData parameterData)", "LAF_DAO_010", "There is no query setting. Please set query name into constructor."));
            throw new LafException("LAF_DAO_010","There is no query setting. Please set query name into constructor..");
        }
        
        // The flag, not an empty queue, picks the path, because the queue is emptied and the flag
        // reset together only after a successful executeUpdate.
        if(firstDaoAdded == false){
            //最初のクエリはデータを含むdaoを生成する
            dao = new LCommonDao(queryString, parameterData, dbSpec);
            firstDaoAdded = true;
        }else{
            //最初の追加ではない場合、最初に追加されたdaoのquerymakerを新規のdaoにセットして
            //そのdaoに対してはデータをセットする
            dao = new LCommonDao();
            // Index 0 is the entry built by the first call in this batch, so its query maker is
            // shared by every later entry instead of being built again for each row.
            LCommonDao d = (LCommonDao)daoList.get(0);
            dao.setQueryParameter(queryString, parameterData, dbSpec);
            dao.setQueryMaker(d.getQueryMaker());
        }
        daoList.add(dao);
    }
    
    /**
     * 同一SQLに対する複数データをList型でsetする(同一SQLの複数行を実行する処理を一度に行う)<br> 
     * @param parameterDatas 同一SQLのデータを格納するLMultiData
     * @exception LException
     */
    public void add(LMultiData parameterDatas) throws LException{
        try{
            // Rows are cut column-wise: for each i below keySize(), a new LData gets every key's
            // i-th value. With keys A and B holding [1,2,3] and [x,y,z], three entries {A=1,B=x},
            // {A=2,B=y}, {A=3,B=z} are queued in that order.
            Set set = parameterDatas.keySet();
            int keySize = parameterDatas.keySize();
            Object[] keys = set.toArray(new String[set.size()]);
            int length = keys.length;
            
            // Each row goes through add(LData), so the null-query check and the query-maker
            // sharing apply to every row.
            for(int i = 0; i < keySize; i++){
                LData d = new LData();
                for(int p = 0; p < length; p++){
                    d.set(keys[p].toString(), parameterDatas.get(keys[p].toString(), i));
                }
                add(d);
            }
        }catch(LException lae){
            // An LException from add(LData) passes through unchanged, so its own code is kept
            // rather than being reported as LAF_DAO_026.
            throw lae;
        }catch(Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "add(LMultiData parameterDatas)", "LAF_DAO_026", new StringBuffer("The form of LMultiData is invalid.\n Contents of MultiData : .\n").append(parameterDatas.toString()).append(" : ").append(e).toString()));
            //The form of LMultiData is invalid.
            throw new LafException("LAF_DAO_026","The form of LMultiData is invalid.", e);
        }
    }

    /**
     * 同一SQLに対する複数データをList型でsetする(各SQLの"COLUMNS IN KEYSETで指定された項目"に対して、同一のパラメータがjava.util.Iteratorとしてセットされるデータの場合、addを使用する)<br>
     * KEYSETで指定されたキー以外の項目に同じ値が入力される場合に便利である<br>
     * @param pivotKeys 軸となる変数(Iteratorで取得できるクラスをセットする項目)
     * @param parameterDatas 同一SQLのデータを格納するLMultiData(軸となるデータ以外は同じであることが前提)
     * @exception LException
     */
    public void add(String pivotKeys, LMultiData parameterDatas) throws LException{
        try{
            // Space and comma are both delimiters, so "ID, SEQ" and "ID,SEQ" both give the keys ID
            // and SEQ; an empty string gives no keys and keyList.get(0) then fails, which ends as
            // LAF_DAO_026.
            StringTokenizer token = new StringTokenizer(pivotKeys, ", ");
            List keyList = new ArrayList();
            while(token.hasMoreTokens()){
                keyList.add(token.nextToken());
            }
            
            // The row count comes from the first pivot key only. With pivot ID holding [10,20,30]
            // and NAME holding ["a"], three rows are queued, each with its own ID and NAME taken
            // from index 0.
            int keySize = parameterDatas.keySize(keyList.get(0).toString());
            Set set = parameterDatas.keySet();
            Object[] keys = set.toArray(new String[set.size()]);
            int length = keys.length;
            
            for(int i = 0; i < keySize; i++){
                LData d = new LData();
                for(int p = 0; p < length; p++){
                    // Pivot keys take the i-th value; every other key repeats its value at index 0
                    // on every row.
                    if(keyList.contains(keys[p])){
                        d.set(keys[p].toString(), parameterDatas.get(keys[p].toString(), i));
                    }else{
                        d.set(keys[p].toString(), parameterDatas.get(keys[p].toString(),0));
                    }
                }
                add(d);
            }
        }catch(Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "add(String pivotKeys, LMultiData parameterDatas)", "LAF_DAO_026", new StringBuffer("The form of LMultiData is invalid.\n Contents of MultiData : .\n").append(parameterDatas.toString()).append(" : ").append(e).toString()));
            //The form of LMultiData is invalid.
            throw new LafException("LAF_DAO_026","The form of LMultiData is invalid.", e);
        }
    }

    
    /**
     * queryNameを直接引数に持つ検索系クエリを実行する
     */
    public LMultiData executeQuery(String newQueryString, LData parameterData) throws LException{
        return this.executeQuery(newQueryString,parameterData, "default");
    }

    
    /**
     * queryNameを直接引数に持つ検索系クエリを実行する
     */
    public LMultiData executeQuery(String newQueryString, LData parameterData, String dbSpec) throws LException{
        LCommonDao dao = null;
        // A select runs through the same queue, so any pending update entries would make the queue
        // ambiguous and the call is refused instead.
        if(daoList.size() != 0){
            LLog.lafj.println(
                LLogUtils.toDefaultLogForm(
                    getClass().getName(), "executeQuery(String newQueryString, LData parameterData, String dbSpec)", "LAF_DAO_021",
                    "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery()."
                )
            );
            //Cannot execute executeQuery() method because query that must be executed exists.
            throw new LafException("LAF_DAO_021", "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery().");
        }
        
        // The select is queued alone; runQuery executes index 0 and then empties the queue,
        // leaving it ready for further work.
        dao = new LCommonDao(newQueryString, parameterData, dbSpec);
        daoList.add(dao);
        return runQuery();
    }
    
    
    private LMultiData runQuery() throws LException{
        Connection con = null;
        try{
            // Outside a transaction a connection is opened here and closed in finally; inside one,
            // con stays null, so finally leaves the transaction connection open.
            if(transactionStarted == false){
                con = getConnection(dbSpec);
                return executeQuery(con);
            }else{
                return executeQuery(transactionConnection);
            }
        }catch(LException lae){
            throw lae;
        }catch(Exception e){
            // Any other failure is logged and rethrown as LAF_DAO_027 with the cause attached.
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery()", "LAF_DAO_027", new StringBuffer("Exception occurred : ").append(e).toString()));
            //Exception occurred.
            throw new LafException("LAF_DAO_027","Exception occurred", e);
        }finally{
            try{
                // A close failure is only logged, so it never hides the query result or the
                // exception already thrown.
                if(con != null && ! con.isClosed()){
                    con.close();
                }
            }catch(SQLException se){
                LLog.lafj.println(
                    LLogUtils.toDefaultLogForm(
                        getClass().getName(),
                        "executeQuery()",
                        new StringBuffer("Exception occurred while connection closes : ").append(se.toString()).toString()
                    )
                );
            }
        }
    }
    


    /**
     * daoListに行われる予定の処理をすべて実行する。指定するクエリはすべて更新系である必要がある。<br>
     * 各クエリの更新行数はgetAffectedRowCount()で取得する。<br>
     * @return 常に0
     * @exception LException
     */
    public int executeUpdate() throws LException{
        Connection con = null;
        
        //すでに実行済みの場合、警告を表示
        if(executed){
            LLog.warn.println(new StringBuffer("Transaction Warning : executeUpdate method was already executed => [").append(queryString).append("]").toString());
        }
        
        int result = 0;
        try{
            // Outside a transaction the whole queue is one unit of work on a private connection:
            // auto-commit is turned off unless isNonTransaction() is true, all entries run, and a
            // single commit follows.
            if(transactionStarted == false){
                con = getConnection(dbSpec);
                if( ! isNonTransaction()){
                    con.setAutoCommit(false);
                }
                result = executeUpdate(con);
                if( ! isNonTransaction()){
                    con.commit();
                }
            }else{
                // Inside a transaction nothing is committed or closed here; the changes stay
                // pending until commit or rollback is called.
                result = executeUpdate(transactionConnection);
            }
        }catch(LException lae){
            // Only the private connection is rolled back; inside a transaction con is null, so the
            // transaction connection is left for the caller to roll back.
            try{
                if( ! isNonTransaction()){
                    if(con != null && ! con.isClosed()){
                        con.rollback();
                    }
                }
            }catch(SQLException e){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeUpdate()" , new StringBuffer("Exception Occured : while connection rollback : ").append(e).toString()));
                //Exception Occured while connection rollback
                throw new LafException("LAF_DAO_025", new StringBuffer("Exception Occured while connection rollback : ").append(e).toString(), e);
            }
            throw lae;
        }catch(Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeUpdate()" , "LAF_DAO_027", new StringBuffer("Exception occurred : ").append(e).toString()));
            //Exception occurred.
            try{
                if( ! isNonTransaction()){
                    if(con != null && ! con.isClosed()){
                        con.rollback();
                    }
                }
            }catch(SQLException e1){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeUpdate()" , "LAF_DAO_025", new StringBuffer("Exception Occured while connection rollback : ").append(e1).toString()));
                //Exception Occured while connection rollback.
                throw new LafException("LAF_DAO_025", new StringBuffer("Exception Occured while connection rollback : ").append(e1).toString(), e1);
            }
            // Non-LException failures, such as an SQLException from setAutoCommit or commit, are
            // wrapped as LAF_DAO_027 after the rollback attempt.
            throw new LafException("LAF_DAO_027", new StringBuffer("Exception occurred : ").append(e).toString(), e);
        }finally{
            try{
                // Closing happens whether the work succeeded or failed, and a close failure is
                // only logged.
                if(con != null && ! con.isClosed()){
                    con.close();
                }
            }catch(Exception e){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeUpdate()", new StringBuffer("Exception occured while connection closes : ").append(e).toString()));
            }
        }
        return result;
    }
    

    /**
     * List に保存した最初のDaoクラスを実行する。
     * @param con Connectionオブジェクト
     * @exception LException
     */    
    protected LMultiData executeQuery(Connection con) throws LException{
        //対してselect以外のクエリを持たない場合もListの0番目を取得
        LCommonDao dao = (LCommonDao)daoList.get(0);
        // Only the entry at index 0 runs, even if more were queued, and the whole queue is
        // discarded afterwards.
        LMultiData md = dao.executeQuery(con);
        daoList.clear();
        return md;
    }
    

    /**
     * List に保存されたDaoクラスをすべて実行する。<br>
     * @param con Connectionオブジェクト
     * @exception LException
     */
    protected int executeUpdate(Connection con) throws LException{
        // Counts line up with the order in which entries were added. If entry i throws, the array
        // already holds the counts for 0 to i-1 and zeros after that, and getAffectedRowCount
        // still returns it.
        int listSize = daoList.size();
        int result = 0;
        affectedRowCounts = null;
        affectedRowCounts = new int[listSize];
        LCommonDao dao;
        //すべてのQueryMakerを実行し、更新行数を取得
        for( int i = 0; i < listSize; i++ ){
            dao = (LCommonDao)daoList.get(i);
            // Entries run one after another on the same connection, so a later entry sees the
            // changes made by earlier ones.
            affectedRowCounts[i] = dao.executeUpdate(con);
        }
        // The queue is cleared and executed is set only after every dao succeeds. If one dao
        // throws, the queue is kept. The next add starts a new queue.
        daoList.clear();
        firstDaoAdded = false;
        
        executed = true;
        return result;
    }

            
    /**
     * トランザクションを開始させる<br>
     * @exception LException
     */
    public void startTransaction() throws LException{
        if(transactionStarted == true){
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "startTransaction()", "LAF_DAO_017", "Already transaction was started"));
            //Already transaction was started.
            throw new LafException("LAF_DAO_017", "Already transaction was started");
        }
           
        try{
            // The flag is set before the connection is requested; if that fails, rollback in the
            // catch resets it, so a failed start can be retried.
            transactionStarted = true;
            transactionConnection = getConnection(dbSpec);
            // With isNonTransaction() true, auto-commit is left as the connection provides it, so
            // each statement may take effect on its own.
            if( ! isNonTransaction()){
                transactionConnection.setAutoCommit(false);
            }
        }catch(Exception e){
            // rollback() closes a connection already obtained and ends the transaction.
            try{
                rollback();
            }catch(LException e1){
                // The original exception is the one thrown.
            }
            throw new LafException("LAF_DAO_027","Exception occurred", e);
        }
    }
    
    /**
     * トランザクションをコミットする、またコネクションを閉じる<br>
     * @exception LException
     */
    public void commit() throws LException{
        try{
            // The connection is closed in finally even if the commit fails, so the transaction
            // ends with this call.
            if( ! isNonTransaction()){
                // When isNonTransaction() is true no commit is sent; the call only closes the
                // connection and clears the state.
                if(transactionConnection != null && ! transactionConnection.isClosed()){
                    transactionConnection.commit();
                }
            }
        }catch(Exception e){
            // A failed commit is reported as LAF_DAO_018, but finally still closes the connection
            // and ends the transaction.
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "commit()", "LAF_DAO_018", new StringBuffer("Exception Occured while commit : ").append(e).toString()));
            //Exception Occured while commit
            throw new LafException("LAF_DAO_018", new StringBuffer("Exception Occured while commit : ").append(e).toString(), e);
        }finally{
            try{
                if(transactionConnection != null && ! transactionConnection.isClosed()){
                    transactionConnection.close();
                }
            }catch(SQLException e){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "commit()", new StringBuffer("Exception occured while connection closes : ").append(e).toString()));
            }
            // The transaction is over; startTransaction may begin a new one.
            transactionStarted = false;
            transactionConnection = null;
        }
    }
    
    
    /**
     * トランザクション中の処理をロールバックする、コネクションを閉じる<br>
     * @exception LException
     */
    public void rollback() throws LException{
        try{
            // Calling rollback with no open transaction does nothing but reset the flags, because
            // the connection is null.
            if( ! isNonTransaction()){
                if(transactionConnection != null && ! transactionConnection.isClosed()){
                    transactionConnection.rollback();
                }
            }
        }catch(Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "rollback()", "LAF_DAO_025", new StringBuffer("Exception Occured while connection rollback : ").append(e).toString()));
            throw new LafException("LAF_DAO_025", new StringBuffer("Exception Occured while connection rollback : ").append(e).toString(), e);
        }finally{
            try{
                // The connection is closed whether or not the rollback worked, and a close failure
                // is only logged.
                if(transactionConnection != null){
                    transactionConnection.close();
                }
            }catch(SQLException e){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "rollback()", new StringBuffer("Exception occured while connection closes : ").append(e).toString()));
            }
            // Resetting both fields here lets startTransaction begin again, and makes
            // executeUpdate fall back to private connections.
            transactionStarted = false;
            transactionConnection = null;
        }
    }

    
    /**
     * 直近のexecuteUpdate実行時に各クエリが作用した行数を取得する
     */
    public int[] getAffectedRowCount(){
        // Returns the array held by this instance, not a copy; it is null until the first queue
        // runs and is replaced on each later run.
        return affectedRowCounts;
    }
    
}

package lafx.bridge.gauce.dao;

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
import laf.support.tools.converter.LResultSetConverter;

import laf.application.page.dao.LAbstractPageDao;
import laf.application.page.dao.LPageFactory;
import lafx.bridge.gauce.dao.procedure.LStoredProcedureFactory;
import lafx.bridge.gauce.util.LGauceConverter;
import lafx.bridge.miplatform.dao.LAbstractAutoDao;

/**
 * DBMS 트랜잭션 작업을 담당하는 Dao<br>
 */
public class LCommonDao extends LAbstractAutoDao {
    /**
     * This holds the query id (srcId), not SQL text. The resolved SQL is kept in queryMaker.
     */
    private String queryString = null;
    private LData parameter = null;
    private LQueryMaker queryMaker = new LQueryMaker();    
    /**
     * Set only by the constructors. Once true, every executeQuery on this instance writes LOB data
     * and returns null.
     */
    private boolean lobHidden = false;
    /**
     * Stays -1 until executeUpdate() completes. A failed update leaves the previous value in
     * place.
     */
    private int affectedRowCount = -1;
    
    /**
     * blank LCommonDao를 생성한다.<br>
     */
    public LCommonDao() throws LException{}

    /**
     * 새로운 LCommonDao를 생성한다.<br>
     * @param srcId 실행할 쿼리 아이디
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     */
    public LCommonDao(String srcId, LData parameterData) throws LException{
        this(srcId, parameterData, "default");
    }
    
    /**
     * 새로운 LCommonDao를 생성한다. 쿼리는 프로시져로 해석된다.<br>
     * @param srcId 실행할 쿼리 아이디
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param isBindLog 값과 관계없이 프로시져 해석을 선택하는 데만 쓰인다
     */
    public LCommonDao(String srcId, LData parameterData, boolean isBindLog) throws LException{
        this(srcId, parameterData, isBindLog, "default");
    }
    
    /**
     * 새로운 LCommonDao를 생성한다.<br>
     * @param srcId 실행할 쿼리 아이디
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param gcid 데이터베이스 sid
     */    
    public LCommonDao(String srcId, LData parameterData, String gcid) throws LException{
        if(parameterData != null && parameterData.containsKey("LAF_LOB_HIDDEN_KEY")){
            // Only when the key "LAF_LOB_HIDDEN_KEY" is present does the query write LOB data
            // instead of returning rows. In that case executeQuery(Connection) returns null.
            parameterData.remove("LAF_LOB_HIDDEN_KEY");
            lobHidden = true;
        }        
        setQueryParameter(srcId, parameterData, gcid);
        queryMaker.resolveSQL(queryString, parameterData);
    }
    
    /**
     * 새로운 LCommonDao를 생성한다. 쿼리는 프로시져로 해석된다.<br>
     * @param srcId 실행할 쿼리 아이디
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param isBindLog 값과 관계없이 프로시져 해석을 선택하는 데만 쓰인다
     * @param gcid 데이터베이스 sid
     */        
    public LCommonDao(String srcId, LData parameterData, boolean isBindLog, String gcid) throws LException{
        if(parameterData != null && parameterData.containsKey("LAF_LOB_HIDDEN_KEY")){
            parameterData.remove("LAF_LOB_HIDDEN_KEY");
            lobHidden = true;
        }        
        setQueryParameter(srcId, parameterData, gcid);
        queryMaker.resolveProcedure(queryString, parameterData);
    }
    
    /**
     * 수행할 쿼리와 데이터를 설정한다.<br>
     * @param srcId 실행할 쿼리 아이디
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터    
     */
    public void setQueryString(String srcId, LData parameterData) throws LException{
        setQueryString(srcId, parameterData, "default");
    }

    /**
     * 수행할 쿼리와 데이터를 설정한다.<br>
     * @param srcId 실행할 쿼리 아이디
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터    
     * @param gcid 데이터베이스 sid
     */
    public void setQueryString(String srcId, LData parameterData, String gcid) throws LException{
        setQueryParameter(srcId, parameterData, gcid);
        queryMaker.resolveSQL(queryString, parameterData);
    }
    
    /**
     * Every execute method that takes a key overwrites query id, parameter and dbSpec here.
     * Because of that, one instance runs one query at a time, and concurrent use would mix state.
     * A null parameterData is stored as an empty LData.
     */
    protected void setQueryParameter(String srcId, LData parameterData, String gcid){
        if(parameterData == null) {
            parameterData = new LData("EMPTY_PARAM_DATA");
        }
        this.queryString = srcId;
        this.parameter = parameterData;
        // The no-argument execute methods later open their connection with this dbSpec.
        this.dbSpec = gcid;
    }

    private Object getParameterValue(LData queryData, String key, int idx) throws LException{
        String inputType = ((LinkedList)queryData.get("type")).get(idx).toString();
        Object retObj = null;
        // The type comes from the parsed query argument at position idx, but the value is looked
        // up by key in the stored parameter field. The two must refer to the same data for binding
        // to line up.
        String dataValue = parameter.getString(key);

        // String types are passed through unchanged, so an empty string stays empty and is not
        // turned into null.
        if("STRING".equals(inputType) || "CHAR".equals(inputType) || "VARCHAR".equals(inputType) || "LONGVARCHAR".equals(inputType)){
            retObj = parameter.getString(key);
        }
        else if("BYTE".equals(inputType) || "TINYINT".equals(inputType)){
            // For numeric and boolean types, a null or empty value binds SQL NULL. A non-numeric
            // value makes the wrapper constructor throw NumberFormatException, which callers wrap
            // as LAF_DAO_006.
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Byte(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("BYTES".equals(inputType) || "BINARY".equals(inputType) || "VARBINARY".equals(inputType) || "LONGVARBINARY".equals(inputType)){
            // Binary types expect the parameter to already hold a byte[]. Any other object type
            // fails the cast with ClassCastException.
            retObj = (byte[])parameter.get(key);
        }
        else if("DOUBLE".equals(inputType)){
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Double(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("FLOAT".equals(inputType) || "REAL".equals(inputType)){
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Float(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("INTEGER".equals(inputType)){
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Integer(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("LONG".equals(inputType)|| "BIGINT".equals(inputType)) {
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Long(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("SHORT".equals(inputType) || "SMALLINT".equals(inputType)){
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Short(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("BOOLEAN".equals(inputType) || "BIT".equals(inputType)){
            // Boolean parsing yields true only for "true" in any case. Every other non-empty text,
            // such as "Y" or "1", binds false.
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Boolean(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("BIGDECIMAL".equals(inputType) || inputType.startsWith("NUMERIC") || inputType.startsWith("DECIMAL")){
            if(dataValue != null && !dataValue.equals("")){
                retObj = new BigDecimal(dataValue);
            }else{
                retObj = null;
            }
        }
        else if("TIME".equals(inputType) ){
            // The string is checked only for emptiness. The bound value is then read with getLong
            // and taken as milliseconds since the epoch.
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Time(parameter.getLong(key));
            }else{
                retObj = null;
            }
        }
        else if("TIMESTAMP".equals(inputType) ){
            if(dataValue != null && !dataValue.equals("")){
                retObj = new Timestamp(parameter.getLong(key));
            }else{
                retObj = null;
            }
        }
        else if("DATE".equals(inputType)){
            if(dataValue != null && !dataValue.equals("")){
                // A '-' after the first character selects the yyyy-[m]m-[d]d form of Date.valueOf.
                // A value with no '-', or with a leading '-' such as "-86400000", is parsed as
                // epoch milliseconds.
                if(dataValue.indexOf('-') > 0){
                    retObj =  java.sql.Date.valueOf(dataValue);
                }else{
                    retObj = new Date(Long.parseLong(dataValue));
                }
            }else{
                retObj = null;
            }
        }
        else if("CLOB".equals(inputType)) {
            // CLOB content is bound as plain text, and BLOB content as the raw byte[] held under
            // the key.
            retObj = dataValue;
        }
        else if("BLOB".equals(inputType)) {
            retObj = (byte[])parameter.get(key);
        }
        else {
            // Any type name not listed above is logged and rejected with LAF_DAO_005, and the
            // statement is never executed.
            LLog.lafj.println(LLogUtils.toDefaultLogForm(	getClass().getName(), 
            													"getParameterValue(LData parameterData, String key, int index)", 
            													"LAF_DAO_005", 
            													"Type of bind variable in sql statment was mismatched [SqlStatement:" 
            													+ queryString + ", Variable:" + key + ", Type:" + inputType + "]"));
            throw new LafException("LAF_DAO_005", "Type of bind variable in sql statment was mismatched [SqlStatement:" 
            						+ queryString + ", Variable:" + key + ", Type:" + inputType + "]");
        }
        return retObj;
    }
    
    /**
     * SQL 쿼리시 페이징 작업을 수행한다.<br>
     * 생성자에 설정된 쿼리를 실행하고 결과를 페이징 처리한다.
     * @return LMultiData
     */
    public LMultiData executeQueryForPage() throws LException{
        return executeQueryForPage(queryString, "default", parameter, dbSpec);
    }  
    
    /**
     * SQL 쿼리시 페이징 작업을 수행한다.<br>
     * 입력변수로 수행할 쿼리 ID항목을 입력받아 기본 페이지 처리로 수행한다.
     * @param srcID SQL 쿼리 ID항목
     * @param parameterData LData
     * @return LMultiData
     */
    public LMultiData executeQueryForPage(String srcID, LData parameterData) throws LException{
        return executeQueryForPage(srcID, "default", parameterData, dbSpec);
    }
    
    /**
     * SQL 쿼리시 페이징 작업을 수행한다.<br>
     * 입력변수로 수행할 쿼리 ID항목을 입력받아 기본 페이지 처리로 수행한다. 바인드 데이터는 parameterData1를 통해 설정된 데이터 값을 적용한다.
     * @param srcID SQL 쿼리 ID항목
     * @param parameterData LData
     * @param parameterData1 LData
     * @return LMultiData
     */
    public LMultiData executeQueryForPage(String srcID, LData parameterData, LData parameterData1) throws LException{
        return executeQueryForPage(srcID, "default", parameterData, parameterData1, dbSpec);
    }       
     
    /**
     * SQL 쿼리시 페이징 작업을 수행한다.<br>
     * pageID로 지정한 페이지 처리 클래스의 알고리즘을 수행한다.
     * @param srcID String
     * @param pageID String
     * @param parameterData LData
     * @return LMultiData
     */
    public LMultiData executeQueryForPage(String srcID, String pageID, LData parameterData) throws LException{
        return executeQueryForPage(srcID, pageID, parameterData, dbSpec);
    }

    /**
     * SQL 쿼리시 페이징 작업을 수행한다.<br>
     * pageID로 지정한 페이지 처리 클래스의 알고리즘을 수행한다.<br>
     * 바인드 데이터는 parameterData1를 통해 설정된 데이터 값을 적용한다.
     * @param srcID String
     * @param pageID String
     * @param parameterData LData
     * @param parameterData1 LData
     * @return LMultiData
     */
    public LMultiData executeQueryForPage(String srcID, String pageID, LData parameterData, LData parameterData1) throws LException{
        return executeQueryForPage(srcID, pageID, parameterData, parameterData1, dbSpec);
    }
    
    /**
     * SQL 쿼리시 페이징 작업을 수행한다.<br>
     * pageID로 지정한 페이지 처리 클래스의 알고리즘을 수행한다.
     * @param srcID String
     * @param pageID String
     * @param parameterData LData
     * @param gcid String
     * @return LMultiData
     */
    public LMultiData executeQueryForPage(String srcID, String pageID, LData parameterData, String gcid) throws LException{
        setQueryParameter(srcID, parameterData, gcid);
        // Paging must be switched on before resolveSQL so the query maker resolves in paging mode.
        queryMaker.setPaging(true);
        queryMaker.resolveSQL(queryString, parameterData);
        try{
            // The raw SQL text is handed to the page DAO, which applies the pageID algorithm
            // itself. Binding is then enabled so the page DAO sets the values.
            String pageQuery = queryMaker.resolveRawSQL(srcID, parameterData);
            LPageFactory pageFactory = new LPageFactory(gcid);
            LAbstractPageDao selectPageDao = pageFactory.createDao(pageID, parameterData);
            selectPageDao.setBindEnabled(true);
            return selectPageDao.execute(pageQuery, parameterData);
        }catch(LException pe){
            throw pe;
        }catch(Exception e){
            throw new LafException("LAF_DAO_027", "Exception occurred", e);
        }
    }

    /**
     * SQL 쿼리시 페이징 작업을 수행한다.<br>
     * pageID로 지정한 페이지 처리 클래스의 알고리즘을 수행한다.<br>
     * 바인드 데이터는 parameterData1를 통해 설정된 데이터 값을 적용한다.
     * @param srcID String
     * @param pageID String
     * @param parameterData LData
     * @param parameterData1 LData
     * @param gcid String
     * @return LMultiData
     */
    public LMultiData executeQueryForPage(String srcID, String pageID, LData parameterData, LData parameterData1, String gcid) throws LException{
        // The stored parameter and the bind values come from parameterData1. The raw SQL and the
        // page DAO choice come from parameterData, so the two may differ.
        setQueryParameter(srcID, parameterData1, gcid);
        queryMaker.setPaging(true);
        queryMaker.resolveSQL(queryString, parameterData1);
        try{
            String pageQuery = queryMaker.resolveRawSQL(srcID, parameterData);
            LPageFactory pageFactory = new LPageFactory(gcid);
            LAbstractPageDao selectPageDao = pageFactory.createDao(pageID, parameterData);
            selectPageDao.setBindEnabled(true);
            return selectPageDao.execute(pageQuery, parameterData1);
        } catch(LException pe){
            throw pe;
        }catch(Exception e){
            throw new LafException("LAF_DAO_027", "Exception occurred", e);
        }
    }
    
    /**
     * 기본키(default key)를 사용하여 database select SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @return LMultiData
     */
    public LMultiData executeQuery(String key, LData parameterData) throws LException{
        return executeQuery(key, parameterData, "default");
    }    
        
    /**
     * 기본키(default key)를 사용하여 database select SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param gcid 데이터베이스 sid
     * @return LMultiData
     */
    public LMultiData executeQuery(String key, LData parameterData, String gcid) throws LException{
        setQueryParameter(key, parameterData, gcid);
        queryMaker.resolveSQL(queryString, parameterData);        
        return executeQuery();
    }
    
    /**
     * 생성자에 설정된 쿼리를 실행한다.<br>
     * 파라미터가 없는 quqery와 동일, 파라미터가 존재하면 입력한 파라미터를 셋트한 preparedStatement가 생성됨
     * @return LMultiData
     */
    public LMultiData executeQuery() throws LException{
        Connection connection = null;
        try {
            // The connection is used read-only here: no auto-commit change, no commit or rollback.
            // It is always closed in finally.
            connection = getConnection(dbSpec);
            return this.executeQuery(connection);
        }catch(LException pe){
            throw pe;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                														"executeQuery()", 
                														"LAF_DAO_027", 
                														"Exception occurred : " + e));
            throw new LafException("LAF_DAO_027", "Exception occurred : " + e, e);
        }finally{
            try{
                // Close failures are only logged, so they never replace the returned result or the
                // exception already thrown.
                if(connection != null) if(!connection.isClosed()) connection.close();
            }catch(Exception ex){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery()", "Exception occured while connection close : " + ex));
            } // end of try ~ catch
        } // end of try ~ finally       
    }    
	
    /**
     * 기본키(default key)를 사용하여 database update SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @return int
     */	
    public int executeUpdate(String key, LData parameterData) throws LException{
        return executeUpdate(key, parameterData, "default");
    }    
	
    /**
     * 기본키(default key)를 사용하여 database update SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param gcid 데이터베이스 sid
     * @return int
     */	
    public int executeUpdate(String key, LData parameterData, String gcid) throws LException{
        setQueryParameter(key, parameterData, gcid);
        queryMaker.resolveSQL(queryString, parameterData);        
        return executeUpdate();
    }
            
    /**
     * GauceJobType 값(2:insert, 3:update, 4:delete)에 따라 쿼리를 골라 실행한다.<br>
     */        
    public void executeUpdateWithJobType(LData parameterData, String gcid) throws LException{
        // Codes 2, 3 and 4 pick the inherited insert, update and delete queries. Any other code
        // leaves queryString as it was, so the previously set query id runs.
        switch(parameterData.getInt(LGauceConverter.KEY_GAUCE_JOB_TYPE)){
            case LGauceConverter.TB_JOB_INSERT:
                queryString = insertQuery;
               break;
            case LGauceConverter.TB_JOB_UPDATE:
               queryString = updateQuery;
               break;
            case LGauceConverter.TB_JOB_DELETE:
               queryString = deleteQuery;
               break;
            default:
        }                         
       // executeUpdate re-resolves the SQL with parameterData, so the chosen query is parsed
       // against this call's data.
       executeUpdate(this.queryString, parameterData, gcid);
    }

    /**
     * GauceJobType 값에 따라 쿼리를 골라 기본 데이터베이스에서 실행한다.<br>
     */
    public void executeUpdateWithJobType(LData parameterData) throws LException{
        executeUpdateWithJobType(parameterData, "default");
    }
    
    /**
     * 생성자에 설정된 쿼리를 실행한다.<br>
     * 파라미터가 없는 Update와 동일, 파라미터가 존재하면 입력한 파라미터를 셋트한 preparedStatement가 생성됨<br>
     * 리턴값 int: 정상적인 수행(update) 건수(여러개), 
     * @return 수행 건수
     */
    public int executeUpdate() throws LException{
        Connection connection = null;
        int iExeCnt = 0;
        try {
            connection = getConnection(dbSpec);
            // Unless the DAO is non-transactional, the update runs in its own transaction that
            // commits only after the statement succeeds.
            if(!isNonTransaction()) connection.setAutoCommit(false);
            // affectedRowCount is assigned only when the statement returns, which keeps the old
            // value on failure.
            affectedRowCount = iExeCnt = executeUpdate(connection);
            if(!isNonTransaction()) connection.commit();
        }catch(LException pe){
            try{
                // A rollback failure is rethrown as LAF_DAO_025 and replaces the original
                // exception.
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeUpdate()", 
                												"LAF_DAO_025", 
                												"Exception Occured while connection rollback : " + se));
                // Only the rollback error is thrown here. The original LException is not chained.
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            throw pe;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeUpdate()", 
            												"LAF_DAO_027", 
            												"Exception occurred : " + e));
            try{
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeUpdate()", 
                												"LAF_DAO_025", 
                												"Exception Occured while connection rollback : " + se));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            // Non-LException failures are logged and wrapped as LAF_DAO_027 after the rollback.
            throw new LafException("LAF_DAO_027", "Exception occurred : " + e, e);
        }finally{
            try{
                if(connection != null) if(!connection.isClosed()) connection.close();
            }catch(Exception ex){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeUpdate()", 
                												"Exception Occured while connection close : " + ex));
            } // end of try ~ catch
        } // end of try ~ finally       
        return iExeCnt;
    }    

    /**
     * 기본키(default key)를 사용하여 procedure select SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @return LData 프로시져수행에 대한 결과
     */    
    public LData executeQueryProcedure(String key, LData parameterData) throws LException{
        return executeQueryProcedure(key, parameterData, "default");
    }    
    
    /**
     * 기본키(default key)를 사용하여 procedure select SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param gcid 데이터베이스 sid
     * @return LData 프로시져수행에 대한 결과
     */        
    public LData executeQueryProcedure(String key, LData parameterData, String gcid) throws LException{
        setQueryParameter(key, parameterData, gcid);
        queryMaker.resolveProcedure(queryString, parameterData);
        return executeQueryProcedure();
    }
    
    /**
     * 생성자에 설정된 쿼리를 실행한다.<br>
     * 아웃파라미터가 있는 query를 실행
     * @return LData 프로시져수행에 대한 결과
     */
    public LData executeQueryProcedure() throws LException{
        Connection connection = null;
        LData retData = null;
        try {
            connection = getConnection(dbSpec);
            // Out parameters are read inside the same transaction before the commit. Any failure
            // rolls back the whole call.
            if(!isNonTransaction()) connection.setAutoCommit(false);
            retData = executeQueryProcedure(connection);
            if(!isNonTransaction()) connection.commit();
        }catch(LException pe){
            try{
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeQueryProcedure()", 
                												"LAF_DAO_025", 
                												"Exception Occured while connection rollback : " + se));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            throw pe;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeQueryProcedure()", 
            												"LAF_DAO_027", 
            												"Exception occurred : " + e));
            try{
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeQueryProcedure()", 
                												"LAF_DAO_025", 
                												"Exception Occured while connection rollback : " + se));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            throw new LafException("LAF_DAO_027", "Exception occurred : " + e, e);
        }finally{
            try{
                if(connection != null) if(!connection.isClosed()) connection.close();
            }catch(Exception e){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeQueryProcedure()", 
                												"Exception occured while connection close : " + e));
            } // end of try ~ catch
        } // end of try ~ finally
        return retData;
    }
    
    /**
     * 기본키(default key)를 사용하여 procedure Update SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @return LData 프로시져수행에 대한 결과       
     */
    public LData executeUpdateProcedure(String key, LData parameterData) throws LException{
        return executeUpdateProcedure(key, parameterData, "default");
    }    
    
    /**
     * 기본키(default key)를 사용하여 procedure Update SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param gcid 데이터베이스 sid
     * @return LData 프로시져수행에 대한 결과     
     */        
    public LData executeUpdateProcedure(String key, LData parameterData, String gcid) throws LException{
        setQueryParameter(key, parameterData, gcid);
        queryMaker.resolveProcedure(queryString, parameterData);
        return executeUpdateProcedure();
    }
        
    /**
     * 생성자에 설정된 쿼리를 실행한다.<br>
     * 아웃파라미터가 있는 query를 실행
     * @return LData 프로시져수행에 대한 결과
     */
    public LData executeUpdateProcedure() throws LException{
        Connection connection = null;
        LData retData = null;        
        try {
            connection = getConnection(dbSpec);
            if(!isNonTransaction()) connection.setAutoCommit(false);
            // The commit and rollback rules are the same as in executeUpdate(): commit only on
            // success, skipped entirely when non-transactional.
            retData = executeUpdateProcedure(connection);
            if(!isNonTransaction())	connection.commit();
        }catch(LException pe){
            try{
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeUpdateProcedure()", 
                												"Exception Occured : while connection rollback : " + se));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            throw pe;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeUpdateProcedure()", 
            												"LAF_DAO_027", 
            												"Exception occurred : " + e));            
            try{
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeUpdateProcedure()", 
                												"Exception Occured : while connection rollback : " + se));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            throw new LafException("LAF_DAO_027", "Exception occurred : " + e, e);
        }finally{
            try{
                if(connection != null) if(!connection.isClosed()) connection.close();
            }catch(Exception ex){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeUpdateProcedure()", 
                												"Exception occured while connection close : " + ex));
            } // end of try ~ catch
        } // end of try ~ finally
        return retData;
    }

    /**
     * 기본키(default key)를 사용하여 procedure SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @return LData 프로시져수행에 대한 결과
     */
    public LData executeProcedure(String key, LData parameterData) throws LException{
        return executeProcedure(key, parameterData, "default");
    }
    
    /**
     * 기본키(default key)를 사용하여 procedure SQL 쿼리를 실행한다.<br>
     * @param key 쿼리문 정의시 작성된 기본키(default key)
     * @param parameterData 쿼리 수행시 사용할 파라미터 데이터
     * @param gcid 데이터베이스 sid
     * @return LData 프로시져수행에 대한 결과
     */
    public LData executeProcedure(String key, LData parameterData, String gcid) throws LException{
        setQueryParameter(key, parameterData, gcid);
        queryMaker.resolveProcedure(queryString, parameterData);
        return executeProcedure();
    }
        
    /**
     * 생성자에 설정된 쿼리를 실행한다.<br>
     * 아웃파라미터가 있는 query를 실행
     * @return LData 프로시져수행에 대한 결과
     */        
    public LData executeProcedure() throws LException{
        Connection connection = null;
        LData retData = null;        
        try {
            connection = getConnection(dbSpec);
            if(!isNonTransaction()) connection.setAutoCommit(false);
            // The commit and rollback rules are the same as in executeUpdate(). A failed rollback
            // is reported as LAF_DAO_025 instead of the original error.
            retData = executeProcedure(connection);
            if(!isNonTransaction())	connection.commit();
        }catch(LException pe){
            try{
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeProcedure()", 
                												"Exception Occured : while connection rollback : " + se));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            throw pe;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeProcedure()", 
            												"LAF_DAO_027", 
            												"Exception occurred : " + e));            
            try{
                if(!isNonTransaction() && connection != null) connection.rollback();
            }catch(java.sql.SQLException se){
                LLog.lafj.println(  LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeProcedure()", 
                												"Exception Occured : while connection rollback : " + se));
                throw new LafException("LAF_DAO_025", "Exception Occured while connection rollback : " + se, se);
            }
            throw new LafException("LAF_DAO_027", "Exception occurred : " + e, e);
        }finally{
            try{
                if(connection != null) if(!connection.isClosed()) connection.close();
            }catch(Exception ex){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeProcedure()", 
                												"Exception Occured while connection close : " + ex));
            } // end of try ~ catch
        } // end of try ~ finally
        return retData;
    }
    
    protected LMultiData executeQuery(Connection connection) throws LException{
        String tmpQuery = queryMaker.getQuery();
        LData queryData = queryMaker.getQueryArgument();
        // The key, type and param lists are parallel. Index i in each list describes the same bind
        // variable.
        LinkedList keyList = (LinkedList)queryData.get("key");
        LinkedList typeList = (LinkedList)queryData.get("type");
        
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try{
            statement = connection.prepareStatement(tmpQuery);
            int size = keyList.size();
            for(int i=0; i<size; i++){
                // JDBC parameter indices are 1-based, so list position i binds placeholder i+1.
                setValue(statement, i+1, getParameterValue(queryData, keyList.get(i).toString(), i), typeList.get(i).toString());
            }
            resultSet = statement.executeQuery();
            // In LOB mode the rows are written out through the stored parameter and dbSpec, and no
            // data set is returned.
            if(lobHidden){
                LResultSetConverter.writeLobData(resultSet, parameter, dbSpec);
                return null;
            }else{
                return lafx.bridge.gauce.util.LResultSetConverter.toMultiDataForGauce(resultSet);
            }
        }catch(SQLException se){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeQuery(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + se));
            throw new LafException("LAF_DAO_006", se.getMessage(), se);
        }catch(LException le){
            throw le;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeQuery(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + e));
            throw new LafException("LAF_DAO_006", e.getMessage(), e);
        }finally{
            // The result set is closed before its statement. The connection stays open for the
            // caller to close.
            if(resultSet != null) try{ resultSet.close(); resultSet = null;}catch(Exception e){
            	LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            													"executeQuery(Connection conn)", 
            													"Exception Occured while ResultSet close : " + e));
            }
            if(statement != null) try{ statement.close(); statement = null;}catch(Exception e){
            	LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            													"executeQuery(Connection conn)", 
            													"Exception Occured while PreparedStatemnt close : " + e));
            }            
        }
    }
    
    /**
     * Executes with the caller's connection and leaves commit, rollback and closing to the caller.
     */
    protected int executeUpdate(Connection connection) throws LException{
    	String tmpQuery = queryMaker.getQuery();
    	LData queryData = queryMaker.getQueryArgument();
    	LinkedList keyList = (LinkedList)queryData.get("key");
    	LinkedList typeList = (LinkedList)queryData.get("type");

        PreparedStatement statement = null;
    	try{
            statement = connection.prepareStatement(tmpQuery);
            int size = keyList.size();
            for(int i=0; i<size; i++){
                setValue(statement, i+1, getParameterValue(queryData, keyList.get(i).toString(), i), typeList.get(i).toString());
            }
            // The returned count is the JDBC update count for this single statement.
            return statement.executeUpdate();
    	}catch(SQLException se){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeUpdate(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + se));
            throw new LafException("LAF_DAO_006", se.getMessage(), se);
        }catch(LException le){
            throw le;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeUpdate(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + e));
            throw new LafException("LAF_DAO_006", e.getMessage(), e);
    	}finally{
            if(statement != null) try{ statement.close(); statement = null;}catch(Exception e){
            	LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            													"executeUpdate(Connection conn)", 
            													"Exception Occured while PreparedStatemnt close : " + e));
            }
    	}
    }
    
    protected LData executeQueryProcedure(Connection connection) throws LException{
        // The trimmed SQL text is what is passed to prepareCall.
        String tmpQuery = queryMaker.getQuery().trim();
        LData queryData = queryMaker.getQueryArgument();
        LinkedList keyList = (LinkedList)queryData.get("key");
        LinkedList typeList = (LinkedList)queryData.get("type");
        LinkedList paramList = (LinkedList)queryData.get("param");

        CallableStatement statement = null;
        try{
            statement = connection.prepareCall(tmpQuery);
    
            int size = keyList.size();
    
            for(int i=0; i<size; i++){
                String key = keyList.get(i).toString();
                // INPARAM only binds a value, and OUTPARAM only registers an output type.
                // INOUTPARAM does both at the same index.
                if("INPARAM".equals(paramList.get(i).toString()) ){
                    setValue(statement, i+1, getParameterValue(queryData, key, i),  typeList.get(i).toString());
                }
                else if("OUTPARAM".equals(paramList.get(i).toString()) ){
                    registerOutParameter(statement, i+1,  typeList.get(i).toString());
                }
                else if("INOUTPARAM".equals(paramList.get(i).toString()) ){
                    setValue(statement, i+1, getParameterValue(queryData, key, i),  typeList.get(i).toString());
                    registerOutParameter(statement, i+1,  typeList.get(i).toString());
                }
            } // end of for
            // The handler chosen for dbSpec runs the call and collects the out values into the
            // returned LData.
            return LStoredProcedureFactory.createCallableStatement(dbSpec).executeQuery(this, statement);
        }catch(SQLException se){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeQueryProcedure(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + se));
            throw new LafException("LAF_DAO_006", se.getMessage(), se);
        }catch(LException le){
            throw le;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeQueryProcedure(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + e));
            throw new LafException("LAF_DAO_006", e.getMessage(), e);
        }finally{
            // Only the statement is closed here. The connection belongs to the caller.
            if(statement != null) try{ statement.close(); statement = null;}catch(Exception e){
            	LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            													"executeQueryProcedure(Connection conn)", 
            													"Exception Occured while CallableStatemnt close : " + e));
            }
        }
    }
    
    protected LData executeUpdateProcedure(Connection connection) throws LException{
        String tmpQuery = queryMaker.getQuery().trim();
        LData queryData = queryMaker.getQueryArgument();
        LinkedList keyList = (LinkedList)queryData.get("key");
        LinkedList typeList = (LinkedList)queryData.get("type");
        LinkedList paramList = (LinkedList)queryData.get("param");

        CallableStatement statement = null;
        try{
            statement = connection.prepareCall(tmpQuery);
    
            int size = keyList.size();

            for(int i=0; i<size; i++){
                String key = keyList.get(i).toString();
            
                // An empty kind is treated the same as INPARAM and bound as an input value.
                if("".equals(paramList.get(i).toString()) ||  "INPARAM".equals(paramList.get(i).toString())) {
                    setValue(statement, i+1, getParameterValue(queryData, key, i),  typeList.get(i).toString());
                }
                else if("OUTPARAM".equals(paramList.get(i).toString()) ){
                    registerOutParameter(statement, i+1,  typeList.get(i).toString());
                }
                else if("INOUTPARAM".equals(paramList.get(i).toString()) ){
                    setValue(statement, i+1, getParameterValue(queryData, key, i),  typeList.get(i).toString());
                    registerOutParameter(statement, i+1,  typeList.get(i).toString());
                }
            } // end of for
            // The dbSpec handler runs the call in update form and returns its out values.
            return LStoredProcedureFactory.createCallableStatement(dbSpec).executeUpdate(this, statement);
        }catch(SQLException se){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            											"executeUpdateProcedure(Connection conn)", 
            											"LAF_DAO_006", 
            											"" + se));
            throw new LafException("LAF_DAO_006", se.getMessage(), se);
        }catch(LException le){
            throw le;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            											"executeUpdateProcedure(Connection conn)", 
            											"LAF_DAO_006", 
            											"" + e));
            throw new LafException("LAF_DAO_006", e.getMessage(), e);
        }finally{
            if(statement != null) try{ statement.close(); statement = null;}catch(Exception e){
            	LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            													"executeUpdateProcedure(Connection conn)", 
            													"Exception Occured while CallableStatemnt close : " + e));
            }
    	}
    }

    protected LData executeProcedure(Connection connection) throws LException{
        String tmpQuery = queryMaker.getQuery().trim();
        LData queryData = queryMaker.getQueryArgument();
        LinkedList keyList = (LinkedList)queryData.get("key");
        LinkedList typeList = (LinkedList)queryData.get("type");
        LinkedList paramList = (LinkedList)queryData.get("param");
        
        CallableStatement statement = null;
        try{
	        statement = connection.prepareCall(tmpQuery);
	
	        int size = keyList.size();
	
	        for(int i=0; i<size; i++){
	            String key = keyList.get(i).toString();
	            
	            // An empty kind is bound as an input, the same as in
	            // executeUpdateProcedure(Connection).
	            if("".equals(paramList.get(i).toString()) ||  "INPARAM".equals(paramList.get(i).toString())) {
	                setValue(statement, i+1, getParameterValue(queryData, key, i),  typeList.get(i).toString());
	            }
	            else if("OUTPARAM".equals(paramList.get(i).toString()) ){
	                registerOutParameter(statement, i+1,  typeList.get(i).toString());
	            }
	            else if("INOUTPARAM".equals(paramList.get(i).toString()) ){
	                setValue(statement, i+1, getParameterValue(queryData, key, i),  typeList.get(i).toString());
	                registerOutParameter(statement, i+1,  typeList.get(i).toString());
	            }
	        } // end of for
	        // The dbSpec handler runs the call in generic execute form.
	        return LStoredProcedureFactory.createCallableStatement(dbSpec).execute(this, statement);
        }catch(SQLException se){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeProcedure(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + se));
            throw new LafException("LAF_DAO_006", se.getMessage(), se);
        }catch(LException le){
            throw le;
        }catch(Exception e){
            LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
            												"executeProcedure(Connection conn)", 
            												"LAF_DAO_006", 
            												"" + e));
            throw new LafException("LAF_DAO_006", e.getMessage(), e);
        }finally{
            if(statement != null) try{ statement.close(); statement = null;}catch(Exception e){
                LLog.lafj.println( LLogUtils.toDefaultLogForm(getClass().getName(), 
                												"executeProcedure(Connection conn)", 
                												"Exception Occured while CallableStatemnt close : " + e));
            }
        }
    }
    
    protected LData getParameter(){
        return parameter;
    }
    
    /**
     * @return Returns the queryMaker.
     */
    public LQueryMaker getQueryMaker() {
        return queryMaker;
    }
    
    protected String getQueryString(){
        return queryString;
    }
    
    /**
     * Replacing the query maker drops any SQL already resolved. The next execute uses whatever the
     * new maker holds.
     */
    protected void setQueryMaker(LQueryMaker queryMaker){
        this.queryMaker = queryMaker;
    }
    
    /**
         * 가장 최근에 DATABASE에 갱신을 수행한 결과값을 가져온다.<br>
         * 
         * 다음의 경우에 유효한 결과값을 제공
         *   - {@link #executeUpdate()}
         *   - {@link #executeUpdate(String, LData)}
         *   - {@link #executeUpdate(String, LData, String)}
         *   - {@link #executeUpdateWithJobType(LData)}
         *   - {@link #executeUpdateWithJobType(LData, String)}
         * @return 수행결과 건수
         */
	public int getAffectedRowCount(){
	    return this.affectedRowCount;
	}
}

package laf.application.dao;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import laf.application.dao.procedure.LStoredProcedureFactory;
import laf.application.page.dao.LAbstractPageDao;
import laf.application.page.dao.LPageFactory;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import laf.support.tools.converter.LResultSetConverter;

/**
 * Runs one SQL statement or stored-procedure call at a time against the connection named by
 * dbSpec. setQueryString or the execute methods can repoint one instance at new SQL. Each call
 * replaces the query text, the parameters and the resolved query held by queryMaker.
 */
public class LCommonDao extends LAbstractAutoDao {

	/** Sql문 <code>String</code> 타입 */
	private String queryString = null;
	
	/** Sql문 빈 변수의 값을 담고 있는 <code>LData</code> 타입 */
	private LData parameterData = null;

	/** Sql문 변환을 위한 <code>LQueryMaker</code> 타입 */
	private LQueryMaker queryMaker = new LQueryMaker();
	
	/** LOB 데이터 획득 여부 */
	private boolean lobHidden = false; 
	
	/** 처리된 건수 */	
	private int affectedRowCount = -1;

	public LCommonDao() {
		super();
	}

	/**
	 * SQL문과 사용될 파라메터를 이용하여 LCommonDao 생성자
	 * @param queryString SQL문
	 * @param parameterData 사용될 파라메터
	 * @throws LException
	 */
	public LCommonDao(String queryString, LData parameterData) throws LException {
		this(queryString, parameterData, "default");
	}

	/**
	 * SQL문과 사용될 파라메터를 이용하여 LCommonDao 생성자
	 * @param queryString SQL문
	 * @param parameterData 사용될 파라메터
	 * @param procedureUse
	 * @throws LException
	 */
	public LCommonDao(String queryString, LData parameterData,
			boolean procedureUse) throws LException {
		this(queryString, parameterData, procedureUse, "default");
	}

	/**
	 * SQL문과 사용될 파라메터를 이용하여 LCommonDao 생성자
	 * @param queryString
	 * @param parameterData
	 * @param dbSpec
	 * @throws LException
	 */
	public LCommonDao(String queryString, LData parameterData,
			String dbSpec) throws LException {
    	//lobhidden 데이터가 있을 경우를 대비해서 처리함.
    	if(parameterData != null && parameterData.containsKey("LAF_LOB_HIDDEN_KEY")) { 
    		parameterData.remove("LAF_LOB_HIDDEN_KEY");
    		lobHidden = true;
    	}
    	
		// Only this.parameterData receives the empty substitute for null. The caller's
		// parameterData, which may still be null, is what resolveSQL receives on the next line.
		setQueryParameter(queryString, parameterData, dbSpec);
		// resolveSQL must run after setQueryParameter, because it reads this.queryString, which
		// that call has just set.
		queryMaker.resolveSQL(this.queryString, parameterData);
	}

	/**
	 * SQL문과 사용될 파라메터를 이용하여 LCommonDao 생성자
	 * @param queryString SQL문
	 * @param parameterData 사용될 파라메터
	 * @param procedureUse
	 * @throws LException
	 */
	public LCommonDao(String queryString, LData parameterData,
			boolean procedureUse, String dbSpec) throws LException {
    	//lobhidden 데이터가 있을 경우를 대비해서 처리함.
    	if(parameterData != null && parameterData.containsKey("LAF_LOB_HIDDEN_KEY")) { 
    		parameterData.remove("LAF_LOB_HIDDEN_KEY");
    		lobHidden = true;
    	}
    	
		setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.resolveProcedure(this.queryString, parameterData);
	}

	/**
	 * 하나의 <code>LCommonDao</code>로 여러개의 SQL문과 파라메터를 설정한다.
	 * @param sqlString sql문
	 * @param parameterData sql빈변수에 할당할 데이터
	 */
	public void setQueryString(String sqlString, LData parameterData)
			throws LException {
		setQueryString(sqlString, parameterData, "default");
	}
	/**
	 * 하나의 <code>LCommonDao</code>로 여러개의 SQL문과 파라메터를 설정한다.
	 * @param sqlString sql문
	 * @param parameterData sql빈변수에 할당할 데이터
	 * @param dbSpec dbSpec
	 */
	public void setQueryString(String sqlString, LData parameterData, String dbSpec)
			throws LException {
		setQueryParameter(sqlString, parameterData, dbSpec);
		queryMaker.resolveSQL(this.queryString, parameterData);
	}

	/**
	 * 쿼리스트링과 파라미터를 설정한다.
	 * @param queryString 쿼리스트링
	 * @param parameterData 파라미터
	 */
	protected void setQueryParameter(String queryString, LData parameterData, String dbSpec) {
		// A null parameter set becomes an empty LData, so the getString lookups in
		// getParameterValue always have a map to read from.
		if (parameterData == null) {
			parameterData = new LData("EMPTY_PARAM_DATA");
		}
		this.queryString = queryString;
		this.parameterData = parameterData;
		this.dbSpec = dbSpec;
	}

	/**
	 * bindData 를 가지고온다.
	 * @param queryArgument 빈데이터
	 * @param bindName 빈변수이름
	 * @param index bindName 의 번호
	 * @return <code>Object</code> 빈변수 값
	 * @exception LException 빈변수 값 획득 오류
	 */
	private Object getParameterValue(LData queryArgument, String bindName,
			int index) throws LException {
		Object resultObj = null;

		// The type comes from the resolved query argument at the same index as the bind name, so
		// the "key" and "type" lists must stay in step. The value itself is read by name from
		// this.parameterData, so a name bound twice gets the same value both times.
		String typeName = ((LinkedList) queryArgument.get("type")).get(index).toString();

		String bindValue = this.parameterData.getString(bindName);

		if ("STRING".equals(typeName) 
				|| "CHAR".equals(typeName)
				|| "VARCHAR".equals(typeName)
				|| "LONGVARCHAR".equals(typeName)) {

			resultObj = this.parameterData.getString(bindName);
		} 
        else if("BYTE".equals(typeName)
                || "TINYINT".equals(typeName)) {
            if (bindValue != null && !bindValue.equals("")) {
                resultObj = new Byte(bindValue);
            }
        }
        else if("BYTES".equals(typeName)
                || "BINARY".equals(typeName)
                || "VARBINARY".equals(typeName)
                || "LONGVARBINARY".equals(typeName)) {
            resultObj = (byte[])this.parameterData.get(bindName);
        }
		

		else if ("DOUBLE".equals(typeName)) {
			// For the numeric, boolean, time and date types, both null and "" bind as SQL null
			// rather than failing to parse.
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new Double(bindValue);
			} else {
				resultObj = null;
			}
		} else if ("FLOAT".equals(typeName)
				|| "REAL".equals(typeName)) {
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new Float(bindValue);
			} else {
				resultObj = null;
			}
		} else if ("INTEGER".equals(typeName)) {
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new Integer(bindValue);
			} else {
				resultObj = null;
			}
		} else if ("LONG".equals(typeName) || "BIGINT".equals(typeName) ) {
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new Long(bindValue);
			} else {
				resultObj = null;
			}
		} else if ("SHORT".equals(typeName)
				|| "SMALLINT".equals(typeName)) {
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new Short(bindValue);
			} else {
				resultObj = null;
			}
		} else if ("BOOLEAN".equals(typeName) || "BIT".equals(typeName)) {
			// Boolean(String) yields true only for "true" in any letter case. So "1", "Y" or "yes"
			// bind as false, not null.
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new Boolean(bindValue);
			} else {
				resultObj = null;
			}
		} else if ("BIGDECIMAL".equals(typeName)
				||
				typeName.startsWith("NUMERIC")
				||
				typeName.startsWith("DECIMAL")
				) {
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new BigDecimal(bindValue);
			} else {
				resultObj = null;
			}
		} 
		
		else if ("TIME".equals(typeName)) {
			if (bindValue != null && !bindValue.equals("")) {
				// TIME and TIMESTAMP values are read as epoch milliseconds through getLong. The
				// string check above only decides between a value and null.
				resultObj = new java.sql.Time(this.parameterData.getLong(bindName));
			} else {
				resultObj = null;
			}
		} else if ("TIMESTAMP".equals(typeName)) {
			if (bindValue != null && !bindValue.equals("")) {
				resultObj = new java.sql.Timestamp(
						this.parameterData.getLong(bindName));
			} else {
				resultObj = null;
			}
		} else if ("DATE".equals(typeName)) {
			if (bindValue != null && !bindValue.equals("")) {
				// A dash after the first character means a date string, which Date.valueOf needs
				// in yyyy-[m]m-[d]d form. Anything else is taken as epoch milliseconds. For
				// example, "-86400000" has its dash at index 0, so it is parsed as a long rather
				// than as a date string.
				if (bindValue.indexOf('-') > 0) {
					resultObj = java.sql.Date.valueOf(bindValue);
				} else {
					resultObj = new java.sql.Date(Long.parseLong(bindValue));
				}
			} else {
				resultObj = null;
			}
		} 
		
		
		
		else if ("CLOB".equals(typeName)) {
			// A CLOB is bound as its string value. BLOB and the byte types are taken as the stored
			// object, cast to byte[].
			resultObj = bindValue;
		} else if ("BLOB".equals(typeName)) {
			resultObj = (byte[])this.parameterData.get(bindName);
		} else {
            // Any type name not listed above is logged and rejected with LAF_DAO_005 before the
            // statement runs.
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "getParameterValue(LData parameterData, String key, int index)",
                    "LAF_DAO_005",
                    "Type of bind variable in sql statment was mismatched [SqlStatement:"+ queryString + ", Variable:" + bindName + ", Type:" + typeName + "]"));
            throw new LafException("LAF_DAO_005",
                    "Type of bind variable in sql statment was mismatched [SqlStatement:"+ queryString + ", Variable:" + bindName + ", Type:" + typeName + "]");
        }

		return resultObj;
	}
	
	/**
	 * 설정된 쿼리를 페이지 단위로 실행시킨다.<br/>
	 * 
	 * @return LMultiData
	 * @throws LException
	 */
	public LMultiData executeQueryForPage() throws LException {
		return executeQueryForPage(queryString, "default", parameterData, dbSpec);
	}	

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param queryString SQL문
	 * @param pagingData 페이지보기 파라메터 빈
	 * @return LMultiData
	 * @throws LException
	 */
	public LMultiData executeQueryForPage(String queryString, LData pagingData) throws LException {
		return executeQueryForPage(queryString, "default", pagingData, dbSpec);
	}	

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param queryString SQL문
	 * @param pagingData 페이지보기 파라메터 빈
	 * @param parameterData sql빈변수에 할당할 데이터
	 * @return LMultiData
	 * @throws LException
	 */
	public LMultiData executeQueryForPage(String queryString, LData pagingData, LData parameterData) throws LException {
		return executeQueryForPage(queryString, "default", pagingData, parameterData, dbSpec);
	}	

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param queryString SQL문
	 * @param daoName dao이름
	 * @param pagingData 페이지보기 파라메터 빈
	 * @return LMultiData
	 * @throws LException
	 */
	public LMultiData executeQueryForPage(String queryString, String daoName, LData pagingData) throws LException {
		return executeQueryForPage(queryString, daoName, pagingData, dbSpec);
	}	

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param queryString SQL문
	 * @param daoName dao이름
     * @param pagingData 페이지보기 파라메터 빈
	 * @param parameterData sql빈변수에 할당할 데이터
	 * @return LMultiData
	 * @throws LException
	 */
	public LMultiData executeQueryForPage(String queryString, String daoName, LData pagingData, LData parameterData) throws LException {
		return executeQueryForPage(queryString, daoName, pagingData, parameterData, dbSpec);
	}	
	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
     * @param queryString SQL문
	 * @param daoName dao이름
     * @param pagingData 페이지보기 파라메터 빈 (sql빈변수에도 할당)
     * @param dbSpec DB 환경정보
	 * @return LMultiData
	 * @throws LException
	 */
	public LMultiData executeQueryForPage(String queryString, String daoName, LData pagingData, String dbSpec) throws LException {
		// pagingData serves as both the paging settings and the bind values in this form.
		setQueryParameter(queryString, pagingData, dbSpec);
		// The paging flag holds for this resolve only, so later calls still expand IN lists.
		queryMaker.setPaging(true);

		queryMaker.resolveSQL(this.queryString, pagingData);
		queryMaker.setPaging(false);
		try {
			// The raw text is resolved separately from resolveSQL above, and only this packaged
			// string is handed to the page dao.
			String packagedQueryString = queryMaker.resolveRawSQL(queryString, pagingData);
			LAbstractPageDao dao = (new LPageFactory(dbSpec)).createDao(daoName, pagingData);

			dao.setBindEnabled(true);
			return dao.execute(packagedQueryString, pagingData);
		} catch(LException le) {
			throw le;
		} catch(Exception e) {
			throw new LafException("LAF_DAO_027", "Exception occurred", e);
		}
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param queryString SQL문
	 * @param daoName dao이름
     * @param pagingData 페이지보기 파라메터 빈
	 * @param parameterData sql빈변수에 할당할 데이터
	 * @param dbSpec DB 환경정보
	 * @return LMultiData
	 * @throws LException
	 */
	public LMultiData executeQueryForPage(String queryString, String daoName, LData pagingData, LData parameterData, String dbSpec) throws LException {
		setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.setPaging(true);

		queryMaker.resolveSQL(this.queryString, parameterData);
		queryMaker.setPaging(false);
		try {
			// The raw SQL is resolved with pagingData, while the values bound at execute time come
			// from parameterData.
			String packagedQueryString = queryMaker.resolveRawSQL(queryString, pagingData);
			LAbstractPageDao dao = (new LPageFactory(dbSpec)).createDao(daoName, pagingData);

			dao.setBindEnabled(true);
			return dao.execute(packagedQueryString, parameterData);
		} catch(LException le) {
			throw le;
		} catch(Exception e) {
			throw new LafException("LAF_DAO_027", "Exception occurred", e);
		}
	}
	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param queryString SQL문
     * @param parameterData sql빈변수에 할당할 데이터
	 * @return <code>LMultiData</code> 타입 객체
	 */
	public LMultiData executeQuery(String queryString, LData parameterData) throws LException {
		return executeQuery(queryString, parameterData, "default");
	}
	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param queryString SQL문
     * @param parameterData sql빈변수에 할당할 데이터
     * @param dbSpec DB 환경정보
	 * @return <code>LMultiData</code> 타입 객체
	 */
	public LMultiData executeQuery(String queryString, LData parameterData, String dbSpec) throws LException {
		// The query is resolved here, and executeQuery() then binds and runs whatever queryMaker
		// holds.
		setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.resolveSQL(this.queryString, parameterData);
		return executeQuery();
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @return <code>LMultiData</code> 타입 객체
	 */
	public LMultiData executeQuery() throws LException {
		// The connection is opened and closed within this call, so no connection outlives it.
		Connection conn = null;
		try {
			conn = getConnection(dbSpec);
			return executeQuery(conn);
		} catch (LException me) {
			throw me;
		} catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQuery()",
                    "LAF_DAO_027",
                    "Exception occurred : "+e));
            throw new LafException("LAF_DAO_027",
                    "Exception occurred : "+e, e);
        } finally {
            // Connection | Close
            try {
            	// Close failures are only logged, so they never replace the returned result or the
            	// exception already thrown.
            	if (conn != null && !conn.isClosed()) {
                    conn.close();
                    conn = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQuery()",
                        "Exception occured while connection close : "+e));
            }
        }
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * Query의 결과가 한 Row 일 경우 사용한다.
	 * 
	 * @param queryString SQL문
     * @param parameterData sql빈변수에 할당할 데이터
     * @return <code>LData</code> 타입 객체
	 */
	public LData executeQueryForSingle(String queryString, LData parameterData) throws LException {
		return executeQueryForSingle(queryString, parameterData, "default");
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * Query의 결과가 한 Row 일 경우 사용한다.
	 * 
	 * @param queryString SQL문
     * @param parameterData sql빈변수에 할당할 데이터
     * @param dbSpec DB 환경정보
     * @return <code>LData</code> 타입 객체
	 */
	public LData executeQueryForSingle(String queryString, LData parameterData, String dbSpec) throws LException {
		setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.resolveSQL(this.queryString, parameterData);
		return executeQueryForSingle();
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * Query의 결과가 한 Row 일 경우 사용한다.
	 * 
	 * @return <code>LData</code> 타입 객체
	 */
	public LData executeQueryForSingle() throws LException {
		Connection conn = null;
		try {
			conn = getConnection(dbSpec);
			return executeQueryForSingle(conn);
		} catch (LException me) {
			throw me;
		} catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQueryForSingle()",
                    "LAF_DAO_027",
                    "Exception occurred : "+e));
            throw new LafException("LAF_DAO_027",
                    "Exception occurred : "+e, e);
        } finally {
            // Connection | Close
            try {
            	if (conn != null && !conn.isClosed()) {
                    conn.close();
                    conn = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQueryForSingle()",
                        "Exception occured while connection close : "+e));
            }
        }
	}
	
	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * Query ( Insert|Update|Delete ) 문을 처리할 때 사용할 때 사용한다.
	 * 
	 * @param queryString SQL문
     * @param parameterData sql빈변수에 할당할 데이터
     * @return <code>int</code> Update Row Count
	 */
	public int executeUpdate(String queryString, LData parameterData) throws LException {
		return executeUpdate(queryString, parameterData, "default");
	}
	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * Query ( Insert|Update|Delete ) 문을 처리할 때 사용할 때 사용한다.
	 * 
	 * @param queryString SQL문
     * @param parameterData sql빈변수에 할당할 데이터
     * @param dbSpec DB 환경정보
     * @return <code>int</code> Update Row Count
	 */
	public int executeUpdate(String queryString, LData parameterData, String dbSpec) throws LException {
		setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.resolveSQL(this.queryString, parameterData);
		return executeUpdate();
	}
	
	/**
	 * 생성, 수정, 삭제 쿼리를 실행시킨다.<br/>
	 * parameterData의 LAF_CUD_FILTER_KEY값에 LAF_CREATE_FILTER_VALUE, LAF_UPDATE_FILTER_VALUE,
	 * LAF_DELETE_FILTER_VALUE가 입력되어 있어야 한다.
	 * 
	 * @param parameterData execute될 sql의 파라매터 
     * @param dbSpec DB 환경정보
	 */
	public void executeUpdateWithJobType(LData parameterData, String dbSpec) throws LException {
	    // LAF_CUD_FILTER_KEY selects which of the inherited insert, update or delete queries runs.
	    // Any other value logs a warning and runs nothing.
	    String cudFilter = parameterData.getString("LAF_CUD_FILTER_KEY");
	    boolean skip = false;
	    
	    if(cudFilter.equals("LAF_CREATE_FILTER_VALUE")) {
	        queryString = super.insertQuery;
	    }else if(cudFilter.equals("LAF_UPDATE_FILTER_VALUE")){
	        queryString = super.updateQuery;
	    }else if(cudFilter.equals("LAF_DELETE_FILTER_VALUE")){
	        queryString = super.deleteQuery;
	    }else {
            LLog.warn.println("This executUpdate is not CUD Type");
            skip = true;
	    }

	    // The row count from executeUpdate is not returned here. Read it through
	    // getAffectedRowCount instead.
	    if( !skip ) executeUpdate(queryString, parameterData, dbSpec);
	}
	
	/**
	 * 생성, 수정, 삭제 쿼리를 실행시킨다.<br/>
	 * parameterData의 LAF_CUD_FILTER_KEY값에 LAF_CREATE_FILTER_VALUE, LAF_UPDATE_FILTER_VALUE,
	 * LAF_DELETE_FILTER_VALUE가 입력되어 있어야 한다.
     * 
     * @param parameterData execute될 sql의 파라매터 
	 */
	public void executeUpdateWithJobType(LData parameterData) throws LException {
		executeUpdateWithJobType(parameterData, "default");
	}
	
	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * Query ( Insert|Update|Delete ) 문을 처리할 때 사용할 때 사용한다.<br/>
	 * 
	 * @return <code>int</code> Update Row Count
	 */
	public int executeUpdate() throws LException {
		Connection conn = null;
		int intUpdateCount = 0;
		try {
			// Get Connection
			conn = getConnection(dbSpec);

			// Unless the dao is non-transactional, auto-commit is switched off so the statement
			// and commit form one unit that can be rolled back.
			if (!isNonTransaction()) {
				conn.setAutoCommit(false);
			}

			// Execute Query
			intUpdateCount = executeUpdate(conn);
			// The count is recorded before commit. If commit then fails, affectedRowCount already
			// holds the new count even though the work was rolled back.
			affectedRowCount = intUpdateCount;
			
			if (!isNonTransaction()) {
				conn.commit();
			}
			return intUpdateCount;
		} catch (LException me) {
			// If the rollback itself fails, LAF_DAO_025 is thrown in place of the original
			// exception. The first error then survives only as the cause chain of the wrapped
			// exception.
			try {
				if (!isNonTransaction() && conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdate()",
                        "LAF_DAO_025",
                        "Exception Occured while connection rollback : "+e));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+e, e);
            }
			throw me;
		} catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeUpdate()",
                    "LAF_DAO_027",
                    "Exception occurred : "+e));
            try {
            	if (!isNonTransaction() && conn != null) {
            		conn.rollback();
				}
			} catch (SQLException se) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdate()",
                        "LAF_DAO_025",
                        "Exception Occured while connection rollback : "+se));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+se, se);
            }
			throw new LafException("LAF_DAO_027",
                    "Exception occurred : "+e, e);
        } finally {
            // Connection | Close
            try {
            	if (conn != null && !conn.isClosed()) {
                    conn.close();
                    conn = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdate()",
                        "Exception Occured while connection close : "+e));
            }
        }
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param queryString 프로시져 명칭 (databinding을 포함한 형태)
     * @param parameterData sql빈변수에 할당할 데이터
     * @return <code>LData</code> output data
	 */
	public LData executeQueryProcedure(String queryString, LData parameterData) throws LException {
		return executeQueryProcedure(queryString, parameterData, "default");
	}
	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param queryString 프로시져 명칭 (databinding을 포함한 형태)
     * @param parameterData sql빈변수에 할당할 데이터
     * @param dbSpec DB 환경정보
     * @return <code>LData</code> output prameter
	 */
	public LData executeQueryProcedure(String queryString, LData parameterData,
	        String dbSpec) throws LException {
	    setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.resolveProcedure(this.queryString, parameterData);
		return executeQueryProcedure();
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
     * @return <code>LData</code> output prameter
	 */
	public LData executeQueryProcedure() throws LException {
		Connection conn = null;
		LData outputPrameter = null;
		try {
			// Get Connection
			conn = getConnection(dbSpec);

			if (!isNonTransaction()) {
				conn.setAutoCommit(false);
			}

			// Execute Query
			outputPrameter = executeQueryProcedure(conn);

			if (!isNonTransaction()) {
				conn.commit();
			}
			return outputPrameter;
		} catch (LException me) {
			try {
				if (!isNonTransaction() && conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQueryProcedure()",
                        "LAF_DAO_025",
                        "Exception Occured while connection rollback : "+e));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+e, e);
            }
			throw me;
		} catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQueryProcedure()",
                    "LAF_DAO_027",
                    "Exception occurred : "+e));
            try {
            	if (!isNonTransaction() && conn != null) {
            		conn.rollback();
				}
			} catch (SQLException se) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQueryProcedure()",
                        "LAF_DAO_025",
                        "Exception Occured while connection rollback : "+se));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+se, se);
            }
			throw new LafException("LAF_DAO_027",
                    "Exception occurred : "+e, e);
        } finally {
            // Connection | Close
            try {
            	if (conn != null && !conn.isClosed()) {
                    conn.close();
                    conn = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQueryProcedure()",
                        "Exception occured while connection close : "+e));
            }
        }
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param queryString 프로시져 명칭 (databinding을 포함한 형태)
     * @param parameterData 프로시져에 할당할 파라메터
     * @return <code>LData</code> output prameter
	 */
	public LData executeUpdateProcedure(String queryString, LData parameterData)
			throws LException {
		return executeUpdateProcedure(queryString, parameterData, "default");
	}
	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param queryString 프로시져 명칭 (databinding을 포함한 형태)
     * @param parameterData 프로시져에 할당할 파라메터
     * @param dbSpec DB 환경정보
     * @return <code>LData</code> output prameter
	 */
	public LData executeUpdateProcedure(String queryString, LData parameterData,
	        String dbSpec) throws LException {
	    setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.resolveProcedure(this.queryString, parameterData);
		return executeUpdateProcedure();
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @return <code>LData</code> output prameter
	 */
	public LData executeUpdateProcedure() throws LException {
		Connection conn = null;
		LData outputPrameter = null;
		try {
			// Get Connection
			conn = getConnection(dbSpec);

			if (!isNonTransaction()) {
				conn.setAutoCommit(false);
			}

			// Execute Query
			outputPrameter = executeUpdateProcedure(conn);

			if (!isNonTransaction()) {
				conn.commit();
			}
			return outputPrameter;
		} catch (LException me) {
			try {
				if (!isNonTransaction() && conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdateProcedure()",
                        "Exception Occured : while connection rollback : "+e));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+e, e);
            }
			throw me;
		} catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeUpdateProcedure()",
                    "LAF_DAO_027",
                    "Exception occurred : "+e));
            try {
            	if (!isNonTransaction() && conn != null) {
            		conn.rollback();
				}
			} catch (SQLException se) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdateProcedure()",
                        "Exception Occured : while connection rollback : "+se));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+se, se);
            }
			throw new LafException("LAF_DAO_027",
                    "Exception occurred : "+e, e);
        } finally {
            // Connection | Close
            try {
            	if (conn != null && !conn.isClosed()) {
                    conn.close();
                    conn = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdateProcedure()",
                        "Exception occured while connection close : "+e));
            }
        }
	}
	
	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param queryString 프로시져 명칭 (databinding을 포함한 형태)
     * @param parameterData 프로시져에 할당할 파라메터
     * @return <code>LData</code> output prameter
	 */
	public LData executeProcedure(String queryString, LData parameterData)
			throws LException {
		return executeProcedure(queryString, parameterData, "default");
	}
	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param queryString 프로시져 명칭 (databinding을 포함한 형태)
     * @param parameterData 프로시져에 할당할 파라메터
     * @param dbSpec DB 환경정보
     * @return <code>LData</code> output prameter
	 */
	public LData executeProcedure(String queryString, LData parameterData,
	        String dbSpec) throws LException {
	    setQueryParameter(queryString, parameterData, dbSpec);
		queryMaker.resolveProcedure(this.queryString, parameterData);
		return executeProcedure();
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @return <code>LData</code> output prameter
	 */
	public LData executeProcedure() throws LException {
		Connection conn = null;
		LData outputPrameter = null;
		try {
			// Get Connection
			conn = getConnection(dbSpec);

			if (!isNonTransaction()) {
				conn.setAutoCommit(false);
			}

			// Execute Query
			outputPrameter = executeProcedure(conn);

			if (!isNonTransaction()) {
				conn.commit();
			}
			return outputPrameter;
		} catch (LException me) {
			try {
				if (!isNonTransaction() && conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeProcedure()",
                        "Exception Occured : while connection rollback : "+e));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+e, e);
            }
			throw me;
		} catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeProcedure()",
                    "LAF_DAO_027",
                    "Exception occurred : "+e));
            try {
            	if (!isNonTransaction() && conn != null) {
            		conn.rollback();
				}
			} catch (SQLException se) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeProcedure()",
                        "Exception Occured : while connection rollback : "+se));
                throw new LafException("LAF_DAO_025",
                        "Exception Occured while connection rollback : "+se, se);
            }
			throw new LafException("LAF_DAO_027",
                    "Exception occurred : "+e, e);
        } finally {
            // Connection | Close
            try {
            	if (conn != null && !conn.isClosed()) {
                    conn.close();
                    conn = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeProcedure()",
                        "Exception Occured while connection close : "+e));
            }
        }
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param conn Connection 객체
     * @return <code>LMultiData</code> Query Result data
	 */
	protected LMultiData executeQuery(Connection conn) throws LException {
		String queryString = queryMaker.getQuery();
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList bindNameList = ((LinkedList) queryArgument.get("key"));
		LinkedList typeNameList = ((LinkedList) queryArgument.get("type"));

		Object bindValue = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// Prepare statement
			preparedStatement = conn.prepareStatement(queryString);

			// Bind value to statement
			int bindNameListSize = bindNameList.size();
			// Every bind is resolved and set before executeQuery. A bad value or an unknown type
			// fails here, before any statement runs.
			for (int i = 0; i < bindNameListSize; i++) {
				bindValue = getParameterValue(queryArgument, bindNameList.get(i).toString(), i);
				// JDBC indexes start at 1, hence i + 1 for the i-th bind name.
				setValue(preparedStatement, (i + 1), bindValue, typeNameList.get(i).toString());
			}

			// Call Execute
			resultSet = preparedStatement.executeQuery();

			// LOB 데이터는 parameterData 로 기록하고 결과는 반환하지 않는다.
			if (lobHidden) {
				LResultSetConverter.writeLobData(resultSet, this.parameterData, dbSpec);
				return null;
			} else {
				return LResultSetConverter.toMultiData(resultSet);
			}
			
		} catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQuery(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } catch (LException e) {
            throw e;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQuery(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } finally {
            // ResultSet | Close
            try {
            	// The ResultSet is closed before the statement that produced it. Each close is
            	// logged on failure but never replaces the result or the exception already in
            	// flight.
            	if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQuery(Connection conn)",
                        "Exception Occured while ResultSet close : "+e));
            }
            // PreparedStatement | Close
            try {
            	if (preparedStatement != null) {
                    preparedStatement.close();
                    preparedStatement = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQuery(Connection conn)",
                        "Exception Occured while PreparedStatemnt close : "+e));
            }
        }
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param conn Connection 객체
     * @return <code>LData</code> Query Result data
	 */
	protected LData executeQueryForSingle(Connection conn) throws LException {
		String queryString = queryMaker.getQuery();
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList bindNameList = ((LinkedList) queryArgument.get("key"));
		LinkedList typeNameList = ((LinkedList) queryArgument.get("type"));

		Object bindValue = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// Prepare statement
			preparedStatement = conn.prepareStatement(queryString);

			// Bind value to statement
			int bindNameListSize = bindNameList.size();
			for (int i = 0; i < bindNameListSize; i++) {
				bindValue = getParameterValue(queryArgument, bindNameList.get(i).toString(), i);
				setValue(preparedStatement, (i + 1), bindValue, typeNameList.get(i).toString());
			}

			// Call Execute
			resultSet = preparedStatement.executeQuery();

			// Returns the result converted by toData, meant for queries that yield a single row.
			return LResultSetConverter.toData(resultSet);

		} catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQueryForSingle(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } catch (LException e) {
            throw e;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQueryForSingle(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } finally {
            // ResultSet | Close
            try {
            	if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQueryForSingle(Connection conn)",
                        "Exception Occured while ResultSet close : "+e));
            }
            // PreparedStatement | Close
            try {
            	if (preparedStatement != null) {
                    preparedStatement.close();
                    preparedStatement = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQueryForSingle(Connection conn)",
                        "Exception Occured while PreparedStatemnt close : "+e));
            }
        }
	}

	/**
	 * 단일 쿼리를 실행시킨다.<br/>
	 * 
	 * @param conn Connection 객체
     * @return <code>int</code> Update Row Count
	 */
	protected int executeUpdate(Connection conn) throws LException {
		String queryString = queryMaker.getQuery();
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList bindNameList = ((LinkedList) queryArgument.get("key"));
		LinkedList typeNameList = ((LinkedList) queryArgument.get("type"));

		Object bindValue = null;
		PreparedStatement preparedStatement = null;

		try {

			// Prepare statement
			preparedStatement = conn.prepareStatement(queryString);

			// Bind value to statement
			int bindNameListSize = bindNameList.size();
			for (int i = 0; i < bindNameListSize; i++) {
				bindValue = getParameterValue(queryArgument, bindNameList.get(i).toString(), i);
				setValue(preparedStatement, (i + 1), bindValue, typeNameList.get(i).toString());
			}

			// Returns the driver's update count, without any commit. Commit and rollback belong to
			// the caller, executeUpdate().
			return preparedStatement.executeUpdate();

		} catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeUpdate(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } catch (LException e) {
            throw e;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeUpdate(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } finally {
            // PreparedStatement | Close
            try {
            	if (preparedStatement != null) {
                    preparedStatement.close();
                    preparedStatement = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdate(Connection conn)",
                        "Exception Occured while PreparedStatemnt close : "+e));
            }
        }
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param conn Connection 객체
     * @return <code>LData</code> output prameter
	 */
	protected LData executeQueryProcedure(Connection conn) throws LException {
        // The text is trimmed before prepareCall, so leading or trailing whitespace from the
        // resolved query never reaches the driver.
        String queryString = queryMaker.getQuery().trim();
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList bindNameList = ((LinkedList) queryArgument.get("key"));
		LinkedList typeNameList = ((LinkedList) queryArgument.get("type"));
		LinkedList typeModeeList = ((LinkedList) queryArgument.get("param"));

		CallableStatement callableStatement = null;
		Object bindValue = null;

		try {
			// Prepare statement
			callableStatement = conn.prepareCall(queryString);

			// Bind value to statement
			int bindNameListSize = bindNameList.size();
			for (int i = 0; i < bindNameListSize; i++) {
				String bindName = bindNameList.get(i).toString();

				// Bind by parameter mode ( IN|OUT|IN OUT ), no mode means IN
				if ("".equals(typeModeeList.get(i).toString())
						|| "INPARAM".equals(typeModeeList.get(i).toString())) {
					bindValue = getParameterValue(queryArgument, bindName, i);
					setValue(callableStatement, (i + 1), bindValue, typeNameList.get(i).toString());

				} else if ("OUTPARAM".equals(typeModeeList.get(i).toString())) {
					registerOutParameter(callableStatement, (i + 1), typeNameList.get(i).toString());

				} else if ("INOUTPARAM".equals(typeModeeList.get(i).toString())) {
					bindValue = getParameterValue(queryArgument, bindName, i);
					setValue(callableStatement, (i + 1), bindValue, typeNameList.get(i).toString());
					// An IN OUT parameter is both given a value and registered as output at the
					// same 1-based index.
					registerOutParameter(callableStatement, (i + 1), typeNameList.get(i).toString());
				}
			}

			// The statement is run through a strategy chosen by dbSpec, which builds the returned
			// output data.
			return LStoredProcedureFactory.createCallableStatement(dbSpec).executeQuery(this, callableStatement);
		} catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQueryProcedure(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } catch (LException e) {
            throw e;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeQueryProcedure(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } finally {
            // CallableStatement | Close
            try {
            	if (callableStatement != null) {
                    callableStatement.close();
                    callableStatement = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeQueryProcedure(Connection conn)",
                        "Exception Occured while CallableStatemnt close : "+e));
            }
        }
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param conn Connection 객체
     * @return <code>LData</code> output prameter
	 */
	protected LData executeUpdateProcedure(Connection conn) throws LException {
        String queryString = queryMaker.getQuery().trim();
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList bindNameList = ((LinkedList) queryArgument.get("key"));
		LinkedList typeNameList = ((LinkedList) queryArgument.get("type"));
		LinkedList typeModeeList = ((LinkedList) queryArgument.get("param"));

		CallableStatement callableStatement = null;
		Object bindValue = null;
		try {

			// Prepare statement
			callableStatement = conn.prepareCall(queryString);

			// Bind value to statement
			int bindNameListSize = bindNameList.size();
			for (int i = 0; i < bindNameListSize; i++) {
				String bindName = bindNameList.get(i).toString();

				// Bind by parameter mode ( IN|OUT|IN OUT ), no mode means IN
				if ("".equals(typeModeeList.get(i).toString())
						|| "INPARAM".equals(typeModeeList.get(i).toString())) {
					bindValue = getParameterValue(queryArgument, bindName, i);
					setValue(callableStatement, (i + 1), bindValue, typeNameList.get(i).toString());
				} else if ("OUTPARAM".equals(typeModeeList.get(i).toString())) {
					registerOutParameter(callableStatement, (i + 1), typeNameList.get(i).toString());

				} else if ("INOUTPARAM".equals(typeModeeList.get(i).toString())) {
					bindValue = getParameterValue(queryArgument, bindName, i);
					setValue(callableStatement, (i + 1), bindValue, typeNameList.get(i).toString());
					registerOutParameter(callableStatement, (i + 1), typeNameList.get(i).toString());
				}
			}
			
			// The output of the call is built by the dbSpec-specific strategy, as in
			// executeQueryProcedure.
			return LStoredProcedureFactory.createCallableStatement(dbSpec).executeUpdate(this, callableStatement);

		} catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeUpdateProcedure(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } catch (LException e) {
            throw e;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeUpdateProcedure(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } finally {
            // CallableStatement | Close
            try {
            	if (callableStatement != null) {
                    callableStatement.close();
                    callableStatement = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeUpdateProcedure(Connection conn)",
                        "Exception Occured while CallableStatemnt close : "+e));
            }
        }
	}

	/**
	 * 단일 프로시져에 대하여 Call을 실행시킨다.<br/>
	 * 
	 * @param conn Connection 객체
     * @return <code>LData</code> output prameter
	 */
	protected LData executeProcedure(Connection conn) throws LException {
        String queryString = queryMaker.getQuery().trim();
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList bindNameList = ((LinkedList) queryArgument.get("key"));
		LinkedList typeNameList = ((LinkedList) queryArgument.get("type"));
		LinkedList typeModeeList = ((LinkedList) queryArgument.get("param"));

		CallableStatement callableStatement = null;
		Object bindValue = null;
		try {

			// Prepare statement
			callableStatement = conn.prepareCall(queryString);

			// Bind value to statement
			int bindNameListSize = bindNameList.size();
			for (int i = 0; i < bindNameListSize; i++) {
				String bindName = bindNameList.get(i).toString();

				// Bind by parameter mode ( IN|OUT|IN OUT ), no mode means IN
				if ("".equals(typeModeeList.get(i).toString())
						|| "INPARAM".equals(typeModeeList.get(i).toString())) {
					bindValue = getParameterValue(queryArgument, bindName, i);
					setValue(callableStatement, (i + 1), bindValue, typeNameList.get(i).toString());
				} else if ("OUTPARAM".equals(typeModeeList.get(i).toString())) {
					registerOutParameter(callableStatement, (i + 1), typeNameList.get(i).toString());

				} else if ("INOUTPARAM".equals(typeModeeList.get(i).toString())) {
					bindValue = getParameterValue(queryArgument, bindName, i);
					setValue(callableStatement, (i + 1), bindValue, typeNameList.get(i).toString());
					registerOutParameter(callableStatement, (i + 1), typeNameList.get(i).toString());
				}

			}

			// Same binding rules as executeUpdateProcedure. Only the strategy method called at the
			// end differs.
			return LStoredProcedureFactory.createCallableStatement(dbSpec).execute(this, callableStatement);

		} catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeProcedure(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } catch (LException e) {
            throw e;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "executeProcedure(Connection conn)",
                    "LAF_DAO_006",
                    e+""));
            throw new LafException("LAF_DAO_006",
                    e.getMessage(), e);
        } finally {
            // CallableStatement | Close
            try {
            	if (callableStatement != null) {
                    callableStatement.close();
                    callableStatement = null;
                }
            } catch(Exception e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                        "executeProcedure(Connection conn)",
                        "Exception Occured while CallableStatemnt close : "+e));
            }
        }
	}
	
	/**
     * queryString에 binding 되어있는 parameterData를 얻는다
     * @return queryString에 binding 되어있는 parameterData
     */
    protected LData getParameter() {
        // Returns the instance's parameter set. After a hidden-LOB query it also holds the LOB
        // data written by executeQuery.
        return this.parameterData;
    }

	/**
     * queryMaker를 얻는다.
     * @return queryMaker 쿼리를 resolve한 값을 가지고있는 변수
     */
    public LQueryMaker getQueryMaker() {
        return this.queryMaker;
    }

	/**
     * queryString을 얻는다.
     * @return queryString 쿼리 String
     */
    protected String getQueryString() {
        return this.queryString;
    }

	/**
	 * 쿼리를 실행하는데 사용될 queryMaker를 설정한다.
	 * @param queryMaker 쿼리를 실행하는데 사용될 queryMaker
	 */
	protected void setQueryMaker(LQueryMaker queryMaker) {
		// Replacing the queryMaker also replaces any resolved query and paging flag already held
		// by it.
		this.queryMaker = queryMaker;
	}

	/**
	 * 처리된 건수를 반환한다. 
	 * @return affectedRowCount
	 */
	public int getAffectedRowCount() {
		return affectedRowCount;
	}
}

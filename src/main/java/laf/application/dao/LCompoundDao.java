/*
 * Queues LCommonDao queries per dbSpec and runs each queue on a connection from one
 * LTransactionManager, committing or rolling back as a unit. The add methods convert single rows,
 * columnar LMultiData, pivot-key data and CUD-flagged rows into queued queries; addForLob also
 * records the queue position so that entry is later run through executeQuery rather than
 * executeUpdate. executeUpdate walks every dbSpec group, commits after all groups succeed, rolls
 * back on failure and always clears the queue. The query methods refuse to run while their dbSpec
 * has pending work, then queue one query, run it and drop that group. After startTransaction,
 * commit, rollback and closing are left to explicit commit() or rollback() calls.
 */
package laf.application.dao;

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
 * 여러 쿼리를 dbSpec별로 모아 하나의 트랜잭션으로 실행하는 dao.
 */
public class LCompoundDao extends LAbstractAutoDao
{
    /**
     * Keys are dbSpec names; each key holds its LCommonDao objects in add order, and that index is
     * what lobHiddenKeys records and executeUpdate(Connection, String) walks.
     */
    private LMultiData daos = new LMultiData();
    
    /*
     * executeUpdate()메서드가 호출되었는지...
     */
    private boolean executeUpdateCalled = false;
    
    /*
     * 마지막에 add()된 쿼리 스크립트를 보관함
     */
    private String lastQueryString = null;
    
    /*
     * 트랜젝션이 사용자에 의해 시작되었는지를 나타낸다.
     */
    private boolean transactionStarted = false;
    
    /**
     *  jdbc connection trancsaction manager
     */
    private LTransactionManager transactionManager = new LTransactionManager();

    /**
     * 실행에 영향을 받은 Tuple의 수(이 수는 OracleBlob/OracleClob 타입 Set시엔 의미가 없다.)
     */
    private int[] affectedRowCount = null;
    
    /**
     * Holds dbSpec and group position as strings; for example, "second--2" marks the third query
     * queued under dbSpec "second". It is cleared after every executeUpdate().
     */
    private List lobHiddenKeys = new ArrayList();  
    
    /**
     *
     * @param queryString
     * @param parameterData
     */
    public void add(String queryString, LData parameterData) throws LException
    {
    	add(queryString, parameterData, "default");
    }
    /**
     *
     * @param queryString
     * @param parameterData
     */
    public void addForLob(String queryString, LData parameterData) throws LException
    {
    	addForLob(queryString, parameterData, "default");
    }    
    
    /**
     *
     * @param queryString
     * @param parameterData
     * @param dbSpec
     * @throws LException
     */
    public void add(String queryString, LData parameterData, String dbSpec) throws LException
    {
      // Kept only for the warning printed when executeUpdate runs a second time.
      this.lastQueryString = queryString;
      // The same dbSpec is given to the LCommonDao and used as the group key, unlike the query
      // methods, which pass this.dbSpec to the dao.
      LCommonDao aDao = new LCommonDao(queryString, parameterData, dbSpec);
      daos.add(dbSpec, aDao);
    }    
    /**
     *
     * @param queryString
     * @param parameterData
     * @param dbSpec
     * @throws LException
     */
    public void addForLob(String queryString, LData parameterData, String dbSpec) throws LException
    {
       this.lastQueryString = queryString;
       // The flag is set on the LData passed in, before the dao is built from it.
       parameterData.set("LAF_LOB_HIDDEN_KEY", "True");		
       LCommonDao aDao = new LCommonDao(queryString, parameterData, dbSpec);
       // The position is recorded before daos.add, so it equals the index the new dao receives.
       // With two queries already queued under "default", "default--2" is stored.
       lobHiddenKeys.add(dbSpec + "--" + daos.getDataCount(dbSpec));      
       daos.add(dbSpec, aDao);
    }    
    /**
     *  
     * @param queryString
     * @param parameterDatas
     * 
     * insert/update/delete 동일 SQL에 대해서 multi data로 일괄 처리 하고자 하는 경우 
     */
    public void add(String queryString, LMultiData parameterDatas) throws LException
    {
    	add(queryString, parameterDatas, "default");
    }    
    
    /**
     * 
     * @param newQueryString
     * @param parameterDatas
     * @param dbSpec
     */
    public void add(String newQueryString, LMultiData parameterDatas, String dbSpec) throws LException
    {
			// Splits columnar data into one queued query per row: row i takes the i-th value of
			// every key, so keys A and B holding three values each queue three queries.
			try
			{			
				Set keySet = parameterDatas.keySet();
				int count = parameterDatas.getMaxDataCount();	
				String[] keys = (String[]) keySet.toArray(new String[keySet.size()]);
				int inLen = keys.length;
		
				// When the count is zero, nothing is queued and no error is raised.
				for(int i=0; i < count; i++)
				{
					LData parameterData = new LData();
		
					for(int j=0; j < inLen; j++) {
						parameterData.set(keys[j].toString(), parameterDatas.get(keys[j].toString(), i));
					}
					add(newQueryString, parameterData, dbSpec);
				}
			}
			catch(Exception e)
			{        
	            // Any failure in here, including one raised by the nested add, is reported as
	            // LAF_DAO_026.
	            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"add(String newQueryString, LMultiData parameterDatas, String dbSpec)", "LAF_DAO_026", "The form of LMultiData is invalid.\n" +
	            			   " Contents of MultiData : ." + "\n" + parameterDatas.toString() + " : " + e));
	            
	            throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
			} 
    } 

    /**
     * 
     * @param queryString
     * @param pivotKeys
     * @param parameterDatas
     */
    public void add(String queryString, String pivotKeys, LMultiData parameterDatas) throws LException
    {
    	add(queryString, pivotKeys, parameterDatas, "default");
    }    
    
    /**
     * 
     * @param newQueryString
     * @param pivotKeys
     * @param parameterDatas
     * @param dbSpec
     */
    public void add(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec) throws LException
    {
			try
			{
				// Splitting on comma and space turns "ID, NAME" into ID and NAME; an empty
				// pivotKeys leaves the list empty, so get(0) below throws and ends up as
				// LAF_DAO_026.
				StringTokenizer st = new StringTokenizer(pivotKeys, ", ");
				ArrayList aTempKeys = new ArrayList();
	
				while (st.hasMoreTokens()) {
					aTempKeys.add(st.nextToken());
				}
		
				// The row count comes from the first pivot key alone, so other pivot keys must
				// have at least that many values.
				int count = parameterDatas.keySize(aTempKeys.get(0).toString());
				Set keySet = parameterDatas.keySet();
				String[] keys = (String[]) keySet.toArray(new String[keySet.size()]);
				int inLen = keys.length;
		
				for(int i=0; i < count; i++)
				{
					LData parameterData = new LData();
		
					for(int j=0; j < inLen; j++)
					{
						// Pivot keys vary per row while all other keys repeat their first value.
						// Example: ID with values 1, 2, 3 and USER with one value yields three
						// rows that all carry that USER value.
						if(aTempKeys.contains(keys[j]))
							parameterData.set(keys[j].toString(), parameterDatas.get(keys[j].toString(), i));
						else
							parameterData.set(keys[j].toString(), parameterDatas.get(keys[j].toString(), 0));
					}
					
					add(newQueryString, parameterData, dbSpec);
				}
			}
			catch(Exception e)
			{        
	            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"add(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec)", "LAF_DAO_026", "The form of LMultiData is invalid.\n" +
	            			   " Contents of MultiData : ." + "\n" + parameterDatas.toString() + " : " + e));
	            
	            throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
			} 
    } 

	//LMultiData Type의 Query처리. CUD 필터값에 따라서 Create/Update/Delete로 구분해서 query 실행 
    /**
     *
     * @param    parameterDatas
     * @param    dbSpec
     */     
    public void addWithJobType(LMultiData parameterDatas, String dbSpec) throws LException
    {
    	String newQueryString = "";
    	
			try
			{
				Set keySet = parameterDatas.keySet();
				// Rows are counted with keySize() and built by index like the columnar add above.
				int count = parameterDatas.keySize();
				
				String[] keys = (String[]) keySet.toArray(new String[keySet.size()]);
				int inLen = keys.length;
		
				for(int i=0; i < count; i++)
				{
					LData parameterData = new LData();
		
					for(int j=0; j < inLen; j++) {
						parameterData.set(keys[j].toString(), parameterDatas.get(keys[j].toString(), i));
					}
					
					boolean typeByPass = false;
					String lafCUDFilter = parameterDatas.getString("LAF_CUD_FILTER_KEY", i);
					
					// Each row picks its query from its own filter value, so one call can mix
					// inserts, updates and deletes in a single batch.
					if( lafCUDFilter.equals("LAF_CREATE_FILTER_VALUE") ){
						// If setInsertQuery, setUpdateQuery or setDeleteQuery was never called,
						// the empty default string is what gets queued.
						newQueryString = this.insertQuery;
					}else if( lafCUDFilter.equals("LAF_UPDATE_FILTER_VALUE") ){
						newQueryString = this.updateQuery;
					}else if( lafCUDFilter.equals("LAF_DELETE_FILTER_VALUE") ){
						newQueryString = this.deleteQuery;
					}else{
						// Rows with any other filter value are skipped with only a warning; the
						// remaining rows are still queued.
						typeByPass = true;
						LLog.warn.println("This executUpdate is not CUD Type");
					}
					
					if(typeByPass == false)
						add(newQueryString, parameterData, dbSpec);
				}
			}
			catch(Exception e)
			{        
	            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"addWithJobType(LMultiData parameterDatas, String dbSpec)", "LAF_DAO_026", "The form of LMultiData is invalid.\n" +
	            			   " Contents of MultiData : ." + "\n" + parameterDatas.toString() + " : " + e));
	            
	            throw new LafException("LAF_DAO_026", "The form of LMultiData is invalid.", e);
			} 
    } 
    
    
    /**
     *
     * @param    parameterDatas
     */
    public void addWithJobType(LMultiData parameterDatas) throws LException
    {
    	addWithJobType(parameterDatas, "default");
    }   
    
    
    
	//LData Type의 Query처리. CUD 필터값에 따라서 Create/Update/Delete로 구분해서 query 실행 
    /**
     *
     * @param    parameterData
     * @param    dbSpec
     */     
    public void addWithJobType(LData parameterData, String dbSpec) throws LException
    {
    	String newQueryString = "";

		boolean typeByPass = false;
		// This single-row variant has no try block, so any exception from reading or comparing the
		// filter reaches the caller unwrapped.
		String lafCUDFilter = parameterData.getString("LAF_CUD_FILTER_KEY");
		
		if( lafCUDFilter.equals("LAF_CREATE_FILTER_VALUE") ){
			newQueryString = this.insertQuery;
		}else if( lafCUDFilter.equals("LAF_UPDATE_FILTER_VALUE") ){
			newQueryString = this.updateQuery;
		}else if( lafCUDFilter.equals("LAF_DELETE_FILTER_VALUE") ){
			newQueryString = this.deleteQuery;
		}else{
			typeByPass = true;
			LLog.warn.println("This executUpdate is not CUD Type");
		}
		
		if(typeByPass == false)
			add(newQueryString, parameterData, dbSpec);
    }   
    
    
    /**
     *
     * @param parameterData
     * @throws LException 
     */
    public void addWithJobType(LData parameterData) throws LException
    {
    	addWithJobType(parameterData, "default");
    }    
    
    /**
     *
     * @param queryString
     * @param parameterData
     * @return
     */
    public LMultiData executeQuery(String queryString, LData parameterData) throws LException{
    	return executeQuery(queryString, parameterData, "default");
    }
    /**
     *
     * @param newQueryString
     * @param parameterData
     * @param dbSpec
     * @return
     */
    public LMultiData executeQuery(String newQueryString, LData parameterData, String dbSpec) throws LException
    {
		// The query is refused while anything is queued under this dbSpec. The query path runs
		// only index 0 and then removes that dbSpec's group.
		if(daos.keySize(dbSpec) != 0) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeQuery(String newQueryString, LData parameterData, String dbSpec)", "LAF_DAO_021", "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery()."));
            
            throw new LafException("LAF_DAO_021", "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery().");
		}

		// The dao receives the dbSpec field, while the group key and the connection lookup in
		// executeQueryInternal use the dbSpec argument.
		LCommonDao aDao = new LCommonDao(newQueryString, parameterData, this.dbSpec);
		daos.add(dbSpec, aDao);
		
		// The group is removed when the internal call finishes, so this dbSpec is empty again for
		// the next query or add.
		return this.executeQueryInternal(dbSpec);
    }

  /**
 * 
 * @param queryString
 * @param parameterData
 * @return
 * @throws LException
 */
    public LData executeQueryForSingle(String queryString, LData parameterData) throws LException{
      	return executeQueryForSingle(queryString, parameterData, "default");
      }
    /**
     * 
     * @param newQueryString
     * @param parameterData
     * @param dbSpec
     * @return
     * @throws LException
     */
    public LData executeQueryForSingle(String newQueryString, LData parameterData, String dbSpec) throws LException
    {
    	// Same guard as executeQuery: a single-row query cannot run while updates are queued under
    	// this dbSpec.
    	if(daos.keySize(dbSpec) != 0) {
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeQueryForSingle(String newQueryString, LData parameterData, String dbSpec)", "LAF_DAO_021", "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery()."));
            
    		throw new LafException("LAF_DAO_021", "Cannot execute executeQuery() method because query that must be executed exists. Please remove existing not executed query when using executeQuery().");
    	}

    	LCommonDao aDao = new LCommonDao(newQueryString, parameterData, this.dbSpec);
    	daos.add(dbSpec, aDao);
		
    	return this.executeQueryForSingleInternal(dbSpec);
    } 
    
    /**
     *
     * @param txSpec
     * @return
     * @throws LException 
     */
    private LMultiData executeQueryInternal(String txSpec) throws LException
    {
      try{
			  // The connection is obtained per dbSpec from the transaction manager; an LException
			  // passes through unchanged, and any other exception becomes LAF_DAO_027.
			  return executeQuery(transactionManager.getConnection(txSpec), txSpec);
		  }catch(LException e){
        throw e;
      }catch(Exception e){
     	  throw new LafException("LAF_DAO_027", "Exception occurred", e);
    	}finally {
     	// Only the queried dbSpec's group goes; queries queued under other dbSpecs stay.
     	daos.remove(txSpec);
	     // Without a user-started transaction the manager is closed after every query; after
	     // startTransaction the connection stays open for the later commit or rollback.
	     if(transactionStarted == false){
     		try{
     			transactionManager.close();
     		  }catch (Exception e1){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeQuery(String txSpec)", "Exception occurred : " + e1));
            }
	     }
    	}
    }
    
    
    
    /**
     *
     * @param txSpec
     * @return
     * @throws LException 
     */
    private LData executeQueryForSingleInternal(String txSpec) throws LException
    {
      try{
			  return executeQueryForSingle(transactionManager.getConnection(txSpec), txSpec);
		  }catch(LException e){
        throw e;
      }catch(Exception e){
     	  throw new LafException("LAF_DAO_027", "Exception occurred", e);
    	}finally {
     	// Only this dbSpec's group is removed; queries queued under other dbSpecs stay.
     	daos.remove(txSpec);
	     if(transactionStarted == false){
     		try{
     			transactionManager.close();
     		  }catch (Exception e1){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeQueryForSingle(String txSpec)", "Exception occurred : " + e1));
            }
	     }
    	}
    }    
    /*
     * (non-Javadoc)
     * @see laf.application.dao.LAbstractAutoDao#executeUpdate()
     */
    public int executeUpdate() throws LException
    {
    	// executeUpdate()가 이미 호출된 경우에는 이곳에 기록
    	if(executeUpdateCalled == true) {  
            // This is only a warning; the method still runs whatever is queued now.
            LLog.warn.println("Transaction Warning : executeUpdate method already executed => [" + lastQueryString + "]");
		}
		
    	// In this class executeUpdate(Connection, String) always returns 0, so this method returns
    	// 0; per-query counts come from getAffectedRowCount.
    	int result = 0;
    	
    	try{
			// Each dbSpec group gets its own connection, and commit happens only after every group
			// has run, so an exception in any group reaches the rollback branch before this method
			// commits anything.
			Iterator iter = daos.keySet().iterator();
			String key = "";
			
			while(iter.hasNext()) {
				key = (String) iter.next();
				Connection conn = transactionManager.getConnection(key);

                // Auto-commit is turned off only in transactional mode; in non-transaction mode
                // every statement is left to the connection's own commit behaviour.
                if(!this.isNonTransaction()) {
                conn.setAutoCommit(false);
                }
				result = this.executeUpdate(conn, key);
			}
			
			if(this.isNonTransaction() == false) {
				// With a user-started transaction, the commit is left to commit().
				if(transactionStarted == false) {
                    transactionManager.commit();
				}
			}
    	} catch(LException le) {
    		// If the rollback itself fails, LAF_DAO_025 is thrown and replaces the original
    		// LException.
    		try{
			    if(this.isNonTransaction() == false) {
                    if(transactionStarted == false) {
                        transactionManager.rollback();
				    }
			    }
    		}
    		catch (Exception e1){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeUpdate()", "LAF_DAO_025", "Exception Occured while connection rollback : " + e1));
                throw new LafException ("LAF_DAO_025", "Exception Occured while connection rollback : " + e1, e1);
            }
    		
    		throw le;
    	}catch(Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeUpdate()", "LAF_DAO_027", "Exception occurred : " + e));
    		try{
    			if (this.isNonTransaction() == false) {
                    if(transactionStarted == false) {
                        transactionManager.rollback();
				    }
			    }
    		}catch (Exception e1){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeUpdate()", "LAF_DAO_025", "Exception Occured while connection rollback : " + e1));
                throw new LafException ("LAF_DAO_025", "Exception Occured while connection rollback : " + e1, e1);
            }
    		
			// Non-LException failures are logged first and then wrapped as LAF_DAO_027 once the
			// rollback has been attempted.
			throw new LafException("LAF_DAO_027", "Exception occurred : " + e, e);
    	} finally {
    		// 자원을 모두 반납함
     		daos.clear();
     		// The position keys are tied to the indexes in daos, so they are cleared together;
     		// stale keys would mark the wrong entries of the next batch as LOB queries.
     		lobHiddenKeys.clear();
	     	if(transactionStarted == false){
     		  try{
     			transactionManager.close();
     		  }
     		  catch(Exception e1){
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeUpdate()", "Exception occurred : " + e1));
              }
	        }
    	}
    	
        return result;
    }

    /**
     *
     * @param aCon
     * @param dbSpec
     * @return
     * @throws LException
     */
    protected int executeUpdate(Connection aCon, String dbSpec) throws LException
    {
		// The array is reallocated for every group, so after several dbSpecs only the counts of
		// the group processed last remain.
		int resultCount = daos.keySize(dbSpec);
		this.affectedRowCount = null;
		this.affectedRowCount = new int[resultCount];

    	for(int i=0; i  < resultCount ; i++)
    	{
    		LCommonDao aDao = (LCommonDao) daos.get(dbSpec, i);
			
    	    // A recorded LOB position such as "default--1" is run through executeQuery and its
    	    // affected count is stored as 0.
    	    if(this.isLobHidden(dbSpec + "--" + i) == true)   	
  			{
		        this.affectedRowCount[i] = 0;
  			  	aDao.executeQuery(aCon);
  			}	
    	    else this.affectedRowCount[i] = aDao.executeUpdate(aCon);
    	}
    	
    	// Set only once a whole group has run, and never reset afterwards, so every later
    	// executeUpdate on this instance logs the warning.
    	this.executeUpdateCalled = true;
    	    	
        return 0;
    }    

    /**
     * Linear match of the dbSpec and index key against the recorded positions.
     */
    private boolean isLobHidden(String key) {
		// The scan cost grows with the number of LOB queries queued, since it runs once for every
		// queued query.
		boolean result = false;
		
		for(int i=0; i  < this.lobHiddenKeys.size() ; i++)
		{
	        if(key.equals((String)this.lobHiddenKeys.get(i))){
		       result = true;
		       break;
	        }
		}
		
	    return result;
	}    
    
    /**
     *
     * @param aCon
     * @return
     * @throws LException
     */
    protected int executeUpdate(Connection aCon) throws LException
    {
        // This class runs updates only through the dbSpec-aware overload, so the single-argument
        // form is refused.
        LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeUpdate(Connection conn)", "LAF_DAO_013", "Can't use this method"));
        
        throw new LafException("LAF_DAO_013", "Can't use this method");
    }

    /**
     *
     * @param aCon
     * @param dbSpec
     * @return
     * @throws LException
     */
    protected LMultiData executeQuery(Connection aCon, String dbSpec) throws LException
    {
    	// dbSpec이 같은 쿼리는 어떠한 경우에도 단 하나만 허용된다.
  	    LCommonDao aDao = (LCommonDao) daos.get(dbSpec, 0);
        // The guard in the public query methods means the group holds just this one dao at index
        // 0.
        return aDao.executeQuery(aCon);
    }

    /**
     * As with executeUpdate(Connection), the query path must go through the dbSpec-aware overload.
     */
    protected LMultiData executeQuery(Connection aCon) throws LException {
        LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeQuery(Connection conn)", "LAF_DAO_013", "Can't use this method"));
        throw new LafException("LAF_DAO_013", "Can't use this method");
    }
    
    /**
     *
     * @param aCon
     * @param dbSpec
     * @return
     * @throws LException
     */
    protected LData executeQueryForSingle(Connection aCon, String dbSpec) throws LException
    {
    	// dbSpec이 같은 쿼리는 어떠한 경우에도 단 하나만 허용된다.
  	    LCommonDao aDao = (LCommonDao) daos.get(dbSpec, 0);
        // Index 0 is the single dao queued by executeQueryForSingle, as the guard there ensures.
        return aDao.executeQueryForSingle(aCon);
    }

  protected LData executeQueryForSingle(Connection aCon) throws LException {
      LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"executeQueryForSingle(Connection conn)", "LAF_DAO_013", "Can't use this method"));
      throw new LafException("LAF_DAO_013", "Can't use this method");
  }    
   
    /**
     *
     * @throws LException
     */
    public void startTransaction() throws LException
    {
    	// Nested starts are refused; the flag must be cleared by commit() or rollback() first.
    	if(transactionStarted == true) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"startTransaction()", "LAF_DAO_017", "Already transaction was started"));

			throw new LafException ("LAF_DAO_017", "Already transaction was started");
    	}
    	
    	// Only the flag is set here; connections are taken later from the transaction manager when
    	// queries run.
    	transactionStarted = true;
    }
    
    /**
     *
     * @throws LException
     */
    public void commit() throws LException
    {
    	try{
    		// The LAF_DAO_020 thrown here is caught by the catch below and reaches the caller
    		// rewrapped as LAF_DAO_018.
    		if(transactionStarted == false) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"commit()", "LAF_DAO_020", "Transaction was not started or ended"));

				throw new LafException ("LAF_DAO_020", "Transaction was not started or ended");
       		}
    		
	        if (this.isNonTransaction() == false) {
			    this.transactionManager.commit();
		    }
    	}
		catch (Exception e1) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"commit()", "LAF_DAO_018", "Exception Occured while commit : " + e1));
			throw new LafException ("LAF_DAO_018", "Exception Occured while commit : " + e1, e1);
		}
		finally {
			// Closing and clearing the flag happen even when the commit fails, so a failed commit
			// also ends the transaction.
			try { this.transactionManager.close();
			}
			catch (Exception e1) {  
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"commit()", "Exception occurred : " + e1));
            };
			transactionStarted = false;
		}
    }
    
    /**
     *
     * @throws LException
     */
    public void rollback() throws LException
    {
    	try {
    		// As in commit, this LAF_DAO_020 is caught below and reaches the caller rewrapped,
    		// here as LAF_DAO_025.
    		if(transactionStarted == false){
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"rollback()", "LAF_DAO_020", "Transaction was not started or ended"));

				throw new LafException ("LAF_DAO_020", "Transaction was not started or ended");
    		}
    		
	        if (this.isNonTransaction() == false) {
			        this.transactionManager.rollback();
			    }
		    }
		catch (Exception e1) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"rollback()", "LAF_DAO_025", "Exception Occured while connection rollback : " + e1));
            throw new LafException ("LAF_DAO_025", "Exception Occured while connection rollback : " + e1, e1);
	        }
	    finally {
	    	try { this.transactionManager.close();
	        }
	    	catch (Exception e1) {
	            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),"rollback()", "Exception occurred : " + e1));
	        };
	    	// The flag is cleared even if the rollback fails, so startTransaction can be called
	    	// again right away.
	    	transactionStarted = false;
	    }
    }
    
    /**
     *
     * @return
     */
    public int[] getAffectedRowCount(){
    	// Returns the array itself: null before any executeUpdate, and otherwise the counts of the
    	// group processed last.
    	return this.affectedRowCount;
    }
}

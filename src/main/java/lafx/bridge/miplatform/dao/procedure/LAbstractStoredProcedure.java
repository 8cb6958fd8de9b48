/*
 * Runs a stored procedure through a prepared CallableStatement and gathers its OUT parameters and
 * results into framework collections. Each of the three execute paths first calls initParameter.
 * It copies three parallel lists (parameter keys, data types and parameter kinds) out of the DAO's
 * query argument into instance fields. The loops then read those fields by index, where list index
 * i matches JDBC parameter i+1. executeQuery keeps one result set, executeUpdate keeps the update
 * count, and execute walks every result the call returns. Any failure is logged and rethrown as
 * LafException with code LAF_DAO_007.
 */
package lafx.bridge.miplatform.dao.procedure;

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
import laf.support.collection.LMultiData;

import lafx.bridge.miplatform.dao.LCommonDao;
import lafx.bridge.miplatform.util.LResultSetConverter;

/**
 * Stored Procedure 수행 공통 처리를 담은 abstract 클래스이다.
 */

public abstract class LAbstractStoredProcedure implements LStoredProcedureIF 
{ 
	 /**
	  * Name given to the LMultiData result; initParameter sets it again on every call.
	  */
	 protected String datasetName          = null; 
	 /**
	  * These three lists come from the query argument entries "key", "type" and "param" and are
	  * read together by the same index. keys.size() bounds every loop, so the other two lists need
	  * at least that many entries.
	  */
	 protected LinkedList keys;
	 protected LinkedList dataTypes;
	 protected LinkedList paramTypes;
	 
	 /**
	  * Uses "OUTPUT" as the dataset name, the same default the overloads without a name pass.
	  */
	 protected void initParameter(LCommonDao dao) {this.initParameter("OUTPUT", dao);}
	 protected void initParameter(String datasetName, LCommonDao dao)
	 {
		 this.datasetName = datasetName;
		 // The lists are replaced on each call, so the fields reflect only the latest call made on
		 // this instance.
		 LData queryArgument     = dao.getQueryMaker().getQueryArgument(); 
		 this.keys 		  		 = (LinkedList)queryArgument.get("key"); 
		 this.dataTypes   		 = (LinkedList)queryArgument.get("type");
		 this.paramTypes  		 = (LinkedList)queryArgument.get("param");
	 }
    
    /**
     * executeQuery() Stored Procedure Processing
     */
    public LMultiData executeQuery(LCommonDao dao, CallableStatement cstmt) throws LException 
    { return executeQuery("OUTPUT", dao, cstmt);}
    public LMultiData executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException 
    {
    	this.initParameter(datasetName, dao);
    	LMultiData mDataResult = new LMultiData(datasetName);
    	ResultSet rSet = null;
    	try 
    	{
			rSet = cstmt.executeQuery();	
			
			// Only OUTPARAM and INOUTPARAM entries are read back. For example, if
			// paramTypes.get(1) is OUTPARAM, JDBC parameter 2 is read through dao.getValue using
			// dataTypes.get(1) and stored under keys.get(1).
			for(int i=0; i<keys.size(); i++) {
				if("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i))) {
					mDataResult.add((String)keys.get(i), dao.getValue(cstmt, i+1, (String)dataTypes.get(i)));
				}
			}
			
			// The single result set is converted and stored under a fixed key next to the OUT
			// parameter values.
			mDataResult.add("STORED_PROCEDURE_SINGLE_RESULTSET", LResultSetConverter.toMultiDataForMiplatform(rSet));
    	} 
    	catch(SQLException e) 
    	{
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
    	}
    	catch(Exception e) 
    	{
    		// This catch also covers runtime failures such as a ClassCastException from the list
    		// casts, so callers see one exception type and code.
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
    	}
    	finally 
    	{
    		// rSet is still open here only if an exception interrupted the conversion. A failure
    		// while closing is logged and swallowed, so it does not replace the original exception
    		// or the result.
    		if(rSet != null) 
    		{
    			try { rSet.close(); rSet = null;} 
    			catch(Exception e){LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt)", "Exception Occured while ResultSet close : "+e));}
    		}
    	}
		return mDataResult;
    }

    /**
     * executeUpdate() Stored Procedure Processing
     */
    public LData executeUpdate(LCommonDao dao, CallableStatement cstmt) throws LException {
    	return  this.executeUpdate("OUTPUT", dao, cstmt);
    }
    public LData executeUpdate(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException {
    	this.initParameter(datasetName, dao);
    	LData  mDataResult = new LData();
    	try 
    	{
    		int uCount = cstmt.executeUpdate();
    		
    		for(int i=0; i<keys.size(); i++) {
    			if("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i))) {
    				mDataResult.set((String)keys.get(i), dao.getValue(cstmt, i+1, (String)dataTypes.get(i)));
    	        }
    	    }		
    		// The count is stored as an Integer under a fixed key after the OUT parameters, in a
    		// plain LData rather than a named dataset.
    		mDataResult.set("STORED_PROCEDURE_UPDATE_COUNT", new Integer(uCount));
    	}
    	catch(SQLException e) {
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeUpdate(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
    	}
    	catch(Exception e) {
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeUpdate(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
    	}
    	return mDataResult;
    } 
    
    public LMultiData execute(LCommonDao dao, CallableStatement cstmt) throws LException { return this.execute("OUTPUT", dao, cstmt);}
    public LMultiData execute(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException { 
    	this.initParameter(datasetName, dao);
    	LMultiData mDataResult = new LMultiData(datasetName);
    	
    	ResultSet rSet = null;
    	// -1 is the JDBC value for "no more results".
    	int    uCount  = -1;
    	try 
    	{
    		List uCountList = new ArrayList();
    		List rSetList   = new ArrayList();
    		
            // execute() returns true when the first result is a result set, and false when it is
            // an update count or there is no result.
            boolean bResult = cstmt.execute();
            // Follows the JDBC multiple-results protocol. Each result set is converted and closed
            // at once, and each update count is recorded. The loop stops only when the current
            // result is not a result set and getUpdateCount returns -1. For example, a call that
            // yields a result set, then an update count of 3, then nothing leaves one converted
            // set in rSetList and [3] in uCountList.
            while(true) 
            {
            	if(bResult) 
    		    {
                	rSet = cstmt.getResultSet();
                	rSetList.add(LResultSetConverter.toMultiDataForMiplatform(rSet));    				
                	// Closing here and setting rSet to null leaves the finally block nothing to
                	// close on the normal path.
                	rSet.close();
                	rSet = null;
                }
            	else 
            	{
                    uCount = cstmt.getUpdateCount();
                    
                    if(uCount==-1) {break;} 
                    else {uCountList.add(new Integer(uCount));}
                }
                // getMoreResults closes any current result set and moves to the next result.
                bResult = cstmt.getMoreResults();
            }
            
            // OUT parameters are read only after all results are consumed, the order
            // CallableStatement needs for portable access to output values.
            for(int i=0; i<keys.size(); i++) {
    			if("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i))) {
    				mDataResult.add((String)keys.get(i), dao.getValue(cstmt, i+1, (String)dataTypes.get(i)));
    	        }
    	    }
            
            // Both lists are added even when empty, so callers always find these two keys.
            mDataResult.add("STORED_PROCEDURE_MULTIPLE_RESULTSETS", rSetList);
    		mDataResult.add("STORED_PROCEDURE_MULTIPLE_UPDATE_COUNTS", uCountList);
    	}
    	catch(SQLException e) {
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "execute(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
    	}
    	catch(Exception e) {
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "execute(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
    	}
    	finally {
    		if(rSet != null) {
    			try { rSet.close(); rSet = null;} 
    			catch(Exception e){
    				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "execute(String datasetName, LCommonDao dao, CallableStatement cstmt)", "Exception Occured while ResultSet close : "+e));
    			}
    		}
    	}
    	return mDataResult;
    } 
}

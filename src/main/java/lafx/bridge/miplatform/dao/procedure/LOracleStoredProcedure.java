/*
 * Runs stored procedures that return rows through cursor OUT parameters instead of as statement
 * results. It reuses the parent's initParameter and its parallel key, type and parameter-kind
 * lists, but runs every call with execute() and reads cursors with getObject. Both execute
 * overloads delegate to executeQuery, so those two paths behave the same.
 */
package lafx.bridge.miplatform.dao.procedure;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import lafx.bridge.miplatform.dao.LCommonDao;
import lafx.bridge.miplatform.util.LResultSetConverter;

/**
 * ResultSet Return Type이 ORACLECURSOR인 Stored Procedure 수행시 사용하는 문장 담당 클래스
 */
public class LOracleStoredProcedure extends LAbstractStoredProcedure 
{
    /**
     * executeQuery() Stored Procedure Processing
     */
    public LMultiData executeQuery(LCommonDao dao, CallableStatement cstmt) throws LException 
    { return this.executeQuery("OUTPUT", dao, cstmt);}
    public LMultiData executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException 
    {
    	this.initParameter(datasetName, dao);
    	LMultiData mDataResult = new LMultiData(datasetName);
    	ResultSet rSet = null;
    	try {
    		// execute() is used because rows come back through parameters, so the statement's own
    		// results are never read.
    		cstmt.execute();
    		
            for(int i=0; i<keys.size(); i++) {
                // The cursor check comes first, so a parameter typed ORACLECURSOR is converted as
                // a result set whatever its parameter kind. For example, if dataTypes.get(2) is
                // ORACLECURSOR, JDBC parameter 3 is fetched with getObject, cast to ResultSet,
                // converted, closed and stored under keys.get(2).
                if("ORACLECURSOR".equals(dataTypes.get(i))) {
                	rSet = (ResultSet)cstmt.getObject(i+1);
                	mDataResult.add((String)keys.get(i), LResultSetConverter.toMultiDataForMiplatform(rSet));
                	// Each cursor is closed as soon as it is converted, so rSet holds at most one
                	// open cursor. The finally block closes it if a conversion fails.
                	rSet.close();
                	rSet = null;
                }
                else if("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i))) {
    				mDataResult.add((String)keys.get(i), dao.getValue(cstmt, i+1, (String)dataTypes.get(i)));
                }
            }		
    	}
    	catch(SQLException e) {
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);	
    	}
    	catch(Exception e) {
    		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt)", "LAF_DAO_007", "Error occured while executing Stored Procedure or getting results : "+e));
    		throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
    	}
    	finally {
    		if(rSet != null) {
    			try { rSet.close(); rSet = null;} 
    			catch(Exception e){
    				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt)", "Exception Occured while ResultSet close : "+e));
    			}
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
    	// The one-argument initParameter sets the datasetName field to OUTPUT. The returned LData
    	// carries no dataset name either way.
    	this.initParameter(dao);
    	LData  mDataResult = new LData();
    	try {
    		// Unlike the parent, this uses execute(), so no update count goes into the result.
    		// Only OUT and INOUT parameter values are returned.
    		cstmt.execute();
    		
    		for(int i=0; i<keys.size(); i++) {
    			if("OUTPARAM".equals(paramTypes.get(i)) || "INOUTPARAM".equals(paramTypes.get(i))) {
    				mDataResult.set((String)keys.get(i), dao.getValue(cstmt, i+1, (String)dataTypes.get(i)));
    	        }
    	    }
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
    
    /**
     * Both overloads return exactly what executeQuery returns, so cursor parameters are converted
     * on this path too.
     */
    public LMultiData execute(LCommonDao dao, CallableStatement cstmt) throws LException { return this.executeQuery("OUTPUT", dao, cstmt); }
    public LMultiData execute(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException { return this.executeQuery(datasetName, dao, cstmt); }

}

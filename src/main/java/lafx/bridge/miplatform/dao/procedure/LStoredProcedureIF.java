/*
 * Declares the three ways to run a stored procedure call: query, update and general execute. Each
 * has an overload that omits the dataset name, and the implementations shown pass OUTPUT in that
 * case.
 */
package lafx.bridge.miplatform.dao.procedure;

import java.sql.CallableStatement;

import laf.core.exception.LException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import lafx.bridge.miplatform.dao.LCommonDao;

/**
 * 전형적인 Stored Procedure가 가져야하는 문장들의 인터페이스 
 */
public  interface LStoredProcedureIF 
{  
	public LMultiData executeQuery(LCommonDao dao, CallableStatement cstmt) throws LException; 
	public LMultiData executeQuery(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException; 
	
	/**
	 * executeUpdate returns a plain LData of OUT values, while the other two return an LMultiData
	 * built under the given dataset name.
	 */
	public LData executeUpdate(LCommonDao dao, CallableStatement cstmt) throws LException;
	public LData executeUpdate(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException;
	
	public LMultiData execute(LCommonDao dao, CallableStatement cstmt) throws LException;
	public LMultiData execute(String datasetName, LCommonDao dao, CallableStatement cstmt) throws LException;
}

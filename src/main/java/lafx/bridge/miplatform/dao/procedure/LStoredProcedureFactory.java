/*
 * Chooses the stored-procedure runner for a named spec by reading that spec's procedure-type
 * setting from configuration.
 */
package lafx.bridge.miplatform.dao.procedure;

import laf.core.exception.LException;

import laf.application.dao.LDaoConstants;

public class LStoredProcedureFactory 
{
	private static final String PREFIX = "/configuration/laf/auto-dao/spec<";
	private static final String SUFFIX = ">/procedure-type";
	public static LStoredProcedureIF createCallableStatement(String specName) throws LException 
	{		
		// The specName is placed inside the spec selector. For example, "q1" gives
		// "/configuration/laf/auto-dao/spec<q1>/procedure-type".
		String info = new StringBuffer(PREFIX).append(specName).append(SUFFIX).toString();
		try 
		{
			// The type is compared without regard to case, so "oracle" gives
			// LOracleStoredProcedure, while "STANDARD" or any other value gives
			// LStandardStoredProcedure. A new instance is built on every call, so runners never
			// share their parameter fields.
			String  cstmtType  = LDaoConstants.getCstmtTypeValue(info); 
			LAbstractStoredProcedure procedure = null;
			if("STANDARD".equals(cstmtType.toUpperCase())) {procedure = new LStandardStoredProcedure();}
			else if("ORACLE".equals(cstmtType.toUpperCase())) {procedure = new LOracleStoredProcedure();}
			else {procedure = new LStandardStoredProcedure();}
			return procedure;
		} 
		catch(LException e) {throw e;}	
	}
}

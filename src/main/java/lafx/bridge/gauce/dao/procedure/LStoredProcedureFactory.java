/*
 * Chooses the stored-procedure handler for a spec name by reading its procedure-type setting from
 * configuration. It matches STANDARD or ORACLE in any case and falls back to the standard handler
 * for any other value.
 */
package lafx.bridge.gauce.dao.procedure;

import laf.core.exception.LException;

import laf.application.dao.LDaoConstants;

public class LStoredProcedureFactory {
	private static final String SPEC_PREFIX = "/configuration/laf/auto-dao/spec<";
	private static final String PROCEDURE_TYPE_SUFFIX = ">/procedure-type";

	public static LStoredProcedureIF createCallableStatement(String specName) throws LException {
		// For spec name orders this builds
		// /configuration/laf/auto-dao/spec<orders>/procedure-type.
		String procUrl = SPEC_PREFIX + specName + PROCEDURE_TYPE_SUFFIX;
		LStoredProcedureIF ret = null;
		String procType = null;
		try {
			procType = LDaoConstants.getCstmtTypeValue(procUrl);
			if ("STANDARD".equals(procType.toUpperCase())) {
				ret = new LStandardStoredProcedure();
			} else if ("ORACLE".equals(procType.toUpperCase())) {
				ret = new LOracleStoredProcedure();
			} else {
				// default;
				ret = new LStandardStoredProcedure();
			}
		} catch (LException ne) {
			throw ne;
		}
		return ret;
	}
}

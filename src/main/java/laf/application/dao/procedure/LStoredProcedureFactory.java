/*
 * Picks the stored procedure handler for a spec from configuration. It builds a configuration path
 * from the spec name, looks up its value through LDaoConstants and matches that value
 * case-insensitively.
 */
package laf.application.dao.procedure;

import laf.application.dao.LDaoConstants;
import laf.core.exception.LException;

/**
 *
 * [LAF PROJECT - DAO] Stored Procedure Factory.<BR>
 */
public class LStoredProcedureFactory
{
    /**
     * The key is the prefix, the spec name and the suffix joined together. For example, spec
     * "main" gives "/configuration/laf/auto-dao/spec<main>/procedure-type".
     */
    private static final String SPEC_PREFIX = "/configuration/laf/auto-dao/spec<";
    private static final String PROCEDURE_TYPE_SUFFIX = ">/procedure-type";

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Creates the stored procedure handler for the procedure type configured for the spec.<BR>
     * @param specName
     * @return LStoredProcedureIF
     * @throws LException
     */
    public static LStoredProcedureIF createCallableStatement(String specName)
        throws LException
    {
        StringBuffer cstmtTypeName = new StringBuffer(SPEC_PREFIX);
        cstmtTypeName.append(specName);
        cstmtTypeName.append(PROCEDURE_TYPE_SUFFIX);
        String cstmtTypeKey = cstmtTypeName.toString();
        cstmtTypeName = null;
        LAbstractStoredProcedure cstmtType = null;
        try {
            String typeName = LDaoConstants.getCstmtTypeValue(cstmtTypeKey);

            // "oracle" in any letter case selects LOracleStoredProcedure. "STANDARD" and every
            // other value select LStandardStoredProcedure.
            if ("STANDARD".equals(typeName.toUpperCase()))
                cstmtType = new LStandardStoredProcedure();
            else if ("ORACLE".equals(typeName.toUpperCase()))
                cstmtType = new LOracleStoredProcedure();
            else
                cstmtType = new LStandardStoredProcedure();
        }
        catch (LException ae) {
            // The lookup's LException is rethrown unchanged to the caller.
            throw ae;
        }
        return cstmtType;
    }
}

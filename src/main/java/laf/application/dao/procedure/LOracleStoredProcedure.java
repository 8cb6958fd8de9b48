/*
 * Runs stored procedures that return their rows through OUT parameters whose data type is
 * "ORACLECURSOR", instead of through statement result sets. executeQuery runs the statement,
 * converts each cursor parameter to rows under its key and reads other OUT or INOUT parameters as
 * usual. executeUpdate returns only OUT parameters, with no update count. execute simply delegates
 * to executeQuery.
 */
package laf.application.dao.procedure;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import laf.application.dao.LCommonDao;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.tools.converter.LResultSetConverter;

/**
 *
 * [LAF PROJECT - DAO] Oracle - Stored Procedure execution.<BR>
 */
public class LOracleStoredProcedure extends LAbstractStoredProcedure
{

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Runs the procedure, converting Oracle cursor parameters to result lists.<BR>
     * @param common
     * @param cstmt CallableStatement
     * @return LData
     * @throws LException
     */
    public LData executeQuery(LCommonDao common, CallableStatement cstmt) throws LException
    {
        initParameter(common);
        LData resultData = new LData();
        ResultSet rs = null;
        try {
            // execute is used rather than executeQuery because the rows arrive through the cursor
            // parameters, not as a returned ResultSet.
            cstmt.execute();
            for (int i = 0; i < this.keys.size(); ++i) {
                // The cursor test comes before the direction test, so a parameter typed
                // ORACLECURSOR is always converted to rows, whatever its paramTypes entry says.
                // For example, if the entry at position 1 is ORACLECURSOR, getObject(2) is cast to
                // ResultSet and its rows are stored under keys.get(1).
                if("ORACLECURSOR".equals(this.dataTypes.get(i))){
                    rs = (ResultSet) cstmt.getObject(i+1);
                    resultData.set((String)keys.get(i)
                                    , LResultSetConverter.toMultiData(rs));
                    // Each cursor is closed right after conversion, and rs is cleared so the
                    // finally block does not close it again.
                    rs.close();
                    rs = null;
                }else if("OUTPARAM".equals(this.paramTypes.get(i))
                    || "INOUTPARAM".equals(this.paramTypes.get(i))){
                    resultData.set((String)keys.get(i)
                                    , common.getValue(cstmt, i+1, (String)this.dataTypes.get(i)));
                }
            }
        }
        catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
            ,"executeQuery(LCommonDao dao, CallableStatement cstmt)"
            ,"LAF_DAO_007"
            ,"Error occured while executing Stored Procedure or getting results : " + e));
            throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
        }
        catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
            ,"executeQuery(LCommonDao dao, CallableStatement cstmt)"
            ,"LAF_DAO_007"
            ,"Error occured while executing Stored Procedure or getting results : " + e));
            throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
        } finally {
            // rs is non-null here only when converting a cursor failed before it was closed.
            if(rs != null){
                try
                {
                    rs.close();
                }
                catch (Exception e1)
                {
                    LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
                        ,"executeQuery(LCommonDao dao, CallableStatement cstmt)"
                        , "Exception Occured while ResultSet close : " + e1));
                }
                rs = null;
            }
        }
        return resultData;
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Runs the procedure and returns its OUT parameters.<BR>
     * @param common
     * @param cstmt CallableStatement
     * @return LData
     * @throws LException
     */
    public LData executeUpdate(LCommonDao common, CallableStatement cstmt) throws LException
    {
        initParameter(common);
        LData resultData = new LData();
        try {
            // execute is used and its return value is ignored, so unlike the base class no update
            // count key is set in the result.
            cstmt.execute();
            for (int i = 0; i < this.keys.size(); ++i) {
                if("OUTPARAM".equals(this.paramTypes.get(i))
                    || "INOUTPARAM".equals(this.paramTypes.get(i))){
                    resultData.set((String)keys.get(i)
                                    , common.getValue(cstmt, i+1, (String)this.dataTypes.get(i)));
                }
            }
        }
        catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
            ,"executeUpdate(LCommonDao dao, CallableStatement cstmt)"
            ,"LAF_DAO_007"
            ,"Error occured while executing Stored Procedure or getting results : " + e));
            throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
        }
        catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
            ,"executeUpdate(LCommonDao dao, CallableStatement cstmt)"
            ,"LAF_DAO_007"
            ,"Error occured while executing Stored Procedure or getting results : " + e));
            throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
        }
        return resultData;
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Same as executeQuery.<BR>
     * @param common
     * @param cstmt CallableStatement
     * @return LData
     * @throws LException
     */
    public LData execute(LCommonDao common, CallableStatement cstmt) throws LException
    {
        // The result therefore holds cursor rows under their parameter keys, not the
        // multiple-result keys that the base class execute sets.
        return executeQuery(common, cstmt);
    }
}

/*
 * Runs a stored procedure through a CallableStatement in one of three ways and returns the outcome
 * as an LData. Each public method first calls initParameter to load three parallel lists from the
 * query argument, then runs the statement. It copies every OUT or INOUT parameter into the result
 * under its key, together with a fixed key for the result set, update count or lists of both. List
 * position i describes the parameter at JDBC index i+1. Any failure is logged and rethrown as
 * LafException with code LAF_DAO_007.
 */
package laf.application.dao.procedure;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import laf.application.dao.LCommonDao;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.tools.converter.LResultSetConverter;

/**
 *
 * [LAF PROJECT - DAO] Base class for Stored Procedure execution.<BR>
 */
public abstract class LAbstractStoredProcedure implements LStoredProcedureIF
{

    /** Parameter Key */
    protected LinkedList keys;
    /** Data type of each parameter */
    protected LinkedList dataTypes;
    /** Direction of each parameter */
    protected LinkedList paramTypes;

    /**
     * Reads the parameter names, data types and directions from the query argument under "key",
     * "type" and "param". Each execute method calls this again, so the three fields are replaced
     * on every call and always describe the statement being run.
     */
    protected void initParameter(LCommonDao common)
    {
        LData aData = common.getQueryMaker().getQueryArgument();
        this.keys = (LinkedList) aData.get("key");
        this.dataTypes = (LinkedList) aData.get("type");
        this.paramTypes = (LinkedList) aData.get("param");
    }

    /**
     * [LAF-DataAccessObjectComponent] <BR>
     * <BR>
     * Runs the procedure and returns its OUT parameters and a single ResultSet.<BR>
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
            rs = cstmt.executeQuery();
            // Only parameters whose direction is "OUTPARAM" or "INOUTPARAM" are read back, each at
            // JDBC index i+1 through common.getValue with its declared data type. For example,
            // with keys ["id","name"] and only the second marked OUTPARAM, just "name" is set,
            // read from index 2.
            for (int i = 0; i < this.keys.size(); ++i) {
                if("OUTPARAM".equals(this.paramTypes.get(i))
                    || "INOUTPARAM".equals(this.paramTypes.get(i))){
                    resultData.set((String)keys.get(i)
                        , common.getValue(cstmt, i+1, (String)this.dataTypes.get(i)));
                }
            }
            // Only the first ResultSet, the one returned by executeQuery, is converted to rows and
            // stored under this fixed key. Any further results the procedure produces are not
            // read.
            resultData.set("STORED_PROCEDURE_SINGLE_RESULTSET"
                        , LResultSetConverter.toMultiData(rs));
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
            // Runs on success and on failure, so the ResultSet is closed either way. A failed
            // close is only logged, so it cannot replace an exception already being thrown.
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
     * Runs the procedure and returns its OUT parameters and the update count.<BR>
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
            // The update count is kept in a local and stored only after the OUT parameters have
            // been read.
            int updCnt = cstmt.executeUpdate();
            for (int i = 0; i < this.keys.size(); ++i) {
                if("OUTPARAM".equals(this.paramTypes.get(i))
                    || "INOUTPARAM".equals(this.paramTypes.get(i))){
                    resultData.set((String)keys.get(i)
                        , common.getValue(cstmt, i+1, (String)this.dataTypes.get(i)));
                }
            }
            // Boxed as an Integer under a fixed key, so callers cast the value back to Integer.
            resultData.set("STORED_PROCEDURE_UPDATE_COUNT", Integer.valueOf(updCnt));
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
     * Runs the procedure and collects all ResultSets and update counts.<BR>
     * @param common
     * @param cstmt CallableStatement
     * @return LData
     * @throws LException
     */
    public LData execute(LCommonDao common, CallableStatement cstmt) throws LException
    {
        boolean isResultSet = false;
        initParameter(common);
        LData resultData = new LData();
        ResultSet rs = null;
        int resultSeq = -1;
        try {
            List multiUpdCnt = new ArrayList();
            List multiRs = new ArrayList();
            // execute returns true when the first result is a ResultSet and false when it is an
            // update count or there are no results.
            isResultSet = cstmt.execute();
            // Walks every result in order, as JDBC defines it. Each pass handles either a
            // ResultSet or an update count, and the loop stops when the result is not a ResultSet
            // and getUpdateCount returns -1. For example, rows followed by an update of 3 rows
            // goes: true, rows added; false with count 3, 3 added; false with count -1, stop.
            while (true)
            {
                if (isResultSet) {
                    rs = cstmt.getResultSet();
                    multiRs.add(LResultSetConverter.toMultiData(rs));
                    // Each ResultSet is closed as soon as it has been converted. rs is then set to
                    // null, so the finally block only closes a ResultSet left open by a failure
                    // inside this loop.
                    rs.close();
                    rs = null;
                }
                else {
                    int updCnt = cstmt.getUpdateCount();
                    if (updCnt == -1)
                        break;
                    multiUpdCnt.add(Integer.valueOf(updCnt));
                }
                isResultSet = cstmt.getMoreResults();
            }

            // OUT parameters are read only after every result has been consumed, then the same
            // direction filter as the other methods is applied.
            for (int i = 0; i < this.keys.size(); ++i) {
                if("OUTPARAM".equals(this.paramTypes.get(i))
                    || "INOUTPARAM".equals(this.paramTypes.get(i))){
                    resultData.set((String)keys.get(i)
                            , common.getValue(cstmt, i+1, (String)this.dataTypes.get(i)));
                }
            }
            // Both lists are always set, possibly empty, keeping the order in which the results
            // arrived.
            resultData.set("STORED_PROCEDURE_MULTIPLE_RESULTSETS"
                        , multiRs);
            resultData.set("STORED_PROCEDURE_MULTIPLE_UPDATE_COUNTS"
                        , multiUpdCnt);
        }
        catch (SQLException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
            ,"execute(LCommonDao dao, CallableStatement cstmt)"
            ,"LAF_DAO_007"
            ,"Error occured while executing Stored Procedure or getting results : " + e));
            throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
        }
        catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
            ,"execute(LCommonDao dao, CallableStatement cstmt)"
            ,"LAF_DAO_007"
            ,"Error occured while executing Stored Procedure or getting results : " + e));
            throw new LafException("LAF_DAO_007", "Error occured while executing Stored Procedure or getting results", e);
        }
        finally {
            if(rs != null){
                try
                {
                    rs.close();
                }
                catch (Exception e1)
                {
                    LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName()
                        ,"execute(LCommonDao dao, CallableStatement cstmt)"
                        , "Exception Occured while ResultSet close : " + e1));
                }
                rs = null;
            }
        }
        return resultData;
    }
}

/*
 * Writes one string attribute of an LData into a CLOB that the WebLogic driver supplies as
 * OracleThinClob, using its character writer, and logs every failure before rethrowing it as
 * LafException. LLobFactory returns this class when the spec's lob-type is WEBLOGIC, in any letter
 * case.
 */
package laf.application.dao.lob;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;

import weblogic.jdbc.vendor.oracle.OracleThinClob;

public class LWeblogicLob implements LLobIF {
    /**
     * Clob 에 파라미터 값을 기록 (WebLogic OracleThinClob 사용)
     * @param clobValue Clob
     * @param patameterData LData
     * @param attrName String
     * @throws LException
     */
    public void writeClob(final Clob clobValue, final LData patameterData, final String attrName) throws LException
    {
        Writer w = null;

        // The cast needs a WebLogic OracleThinClob; another Clob class throws ClassCastException,
        // which the generic catch turns into LAF_DAO_011.
        try {
			/* weblogic */
			w = ((OracleThinClob)clobValue).getCharacterOutputStream();
			// With a null attribute nothing is written, though the writer is still opened above
			// and closed in finally.
			if(patameterData.getString(attrName) != null)
			{
				w.write(patameterData.getString(attrName));
			}
        } catch (SQLException se) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "writeClob(Clob clobValue, LData patameterData, String attrName)", "LAF_DAO_008", "Error on getting character output stream from Clob : " + se));
            throw new LafException("LAF_DAO_008","Error on getting character output stream from Clob", se);
        } catch (IOException ie) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "writeClob(Clob clobValue, LData patameterData, String attrName)", "LAF_DAO_011", "Error on writing clob data string : " + ie));
            throw new LafException("LAF_DAO_011","Error on writing clob data string", ie);
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "writeClob(Clob clobValue, LData patameterData, String attrName)", "LAF_DAO_011", "Error on writing clob data string : " + e));
            throw new LafException("LAF_DAO_011","Error on writing clob data string", e);
        }finally{
            try {
				// Errors on close are logged and swallowed, so a successful write still returns
				// normally and an already thrown LafException is not replaced.
				if(w != null){w.close();}
            } catch (IOException ie) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "writeClob(Clob clobValue, LData patameterData, String attrName)", "Error on closing the Writer object for Clob : " + ie));
		    }
        }
    }
}

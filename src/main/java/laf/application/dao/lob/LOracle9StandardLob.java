/*
 * Writes one string attribute of an LData into an Oracle CLOB through the CLOB's character writer,
 * logging each failure and rethrowing it as LafException. LLobFactory returns this class for the
 * ORACLE9 lob-type and for any unrecognised value.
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

import oracle.sql.CLOB;

public class LOracle9StandardLob implements LLobIF {

    /**
     * Clob 에 파라미터 값을 기록 (Oracle CLOB 사용)
     * @param clobValue Clob
     * @param patameterData LData
     * @param attrName String
     * @throws LException
     */
	public void writeClob(final Clob clobValue, final LData patameterData, final String attrName) throws LException
    {
        Writer w = null;

        try {
			// Requires an oracle.sql.CLOB; any other Clob class throws ClassCastException, which
			// the generic catch below reports as LAF_DAO_011.
			w = ((CLOB)clobValue).getCharacterOutputStream();
			// A null attribute writes nothing, but the writer is still opened here and closed in
			// finally.
			if(patameterData.getString(attrName) != null)
			{
				w.write(patameterData.getString(attrName));
			}
        } catch (SQLException se) {
            // Failure to obtain the writer is reported as LAF_DAO_008, while write failures use
            // LAF_DAO_011.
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
				// A close failure is only logged, so it never hides an exception already thrown
				// from the try block.
				if(w != null){w.close();}
            } catch (IOException ie) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "writeClob(Clob clobValue, LData patameterData, String attrName)", "Error on closing the Writer object for Clob : " + ie));
		    }
        }
    }
}

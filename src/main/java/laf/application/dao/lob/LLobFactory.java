package laf.application.dao.lob;

import laf.application.dao.LDaoConstants;
import laf.core.exception.LException;

/**
 * LOB 핸들링 클래스
 *
 */

public class LLobFactory {
    /**
     * 인자로 받은 spec 의 LOB 타입 설정에 따라 적절한 LOB 처리를 담당하는 객체를 생성
     * @param specName String
     * @throws LException
     * @return LLobIF
     */
    public static LLobIF createLob(String specName) throws LException {
        // Config key built per spec, e.g. specName "ORDER" gives
        // /configuration/laf/auto-dao/spec<ORDER>/lob-type.
        String confName = "/configuration/laf/auto-dao" + "/spec<"+specName+">" + "/lob-type";

        LLobIF lob = null;

        try {
            String lobType = LDaoConstants.getConfTypeValue(confName, "ORACLE9");

            // Matching ignores case, and any value other than ORACLE9 or WEBLOGIC falls back to
            // the Oracle standard implementation.
            if("ORACLE9".equals(lobType.toUpperCase()))
            {
            	lob = new LOracle9StandardLob();	           
            }
            else if("WEBLOGIC".equals(lobType.toUpperCase()))
            {
            	lob = new LWeblogicLob();
            }
            else
            {
            	lob = new LOracle9StandardLob();
            }

        } catch (LException le) {
            throw le;
        }


        return lob;
    }

}

package laf.support.tools.converter;

import java.io.UnsupportedEncodingException;

/**
 * 문자셋 변환 유틸리티.
 */
public class LCharConversion {

    /**
     * ISO-8859-1로 읽힌 문자열(예: Properties.load)을 KSC5601(EUC-KR) 문자열로 되돌린다.
     */
    public static String E2K(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return null;
        }
        return new String(str.getBytes("8859_1"), "KSC5601");
    }
}

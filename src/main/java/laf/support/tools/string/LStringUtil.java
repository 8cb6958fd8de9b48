package laf.support.tools.string;

import java.util.regex.Matcher;

/**
 * 문자열 처리 유틸리티.
 */
public class LStringUtil {

    /**
     * String.replaceAll의 치환 문자열로 쓸 수 있도록 $와 \를 이스케이프한다. null은 ""가 된다.
     */
    public static String quoteReplacement(String str) {
        if (str == null) {
            return "";
        }
        return Matcher.quoteReplacement(str);
    }

    /**
     * str을 n번 반복한 문자열을 만든다. n이 0 이하이면 ""이다.
     */
    public static String makeRepeatString(String str, int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(str);
        }
        return sb.toString();
    }
}

package laf.core.log;

/**
 * 로그 메시지의 기본 형식을 만든다.
 */
public class LLogUtils {

    /**
     * [클래스명.메소드명] 메시지 형식의 로그 문자열을 만든다.
     */
    public static String toDefaultLogForm(String className, String methodName, String message) {
        return new StringBuffer("[").append(className).append(".").append(methodName).append("] ").append(message)
                .toString();
    }

    /**
     * [클래스명.메소드명] [코드] 메시지 형식의 로그 문자열을 만든다.
     */
    public static String toDefaultLogForm(String className, String methodName, String code, String message) {
        return toDefaultLogForm(className, methodName, "[" + code + "] " + message);
    }
}

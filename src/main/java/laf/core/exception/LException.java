package laf.core.exception;

/**
 * 프레임워크 예외의 최상위 클래스. 메시지와 함께 오류 코드(LAF_XXX_000)를 가진다.
 */
public class LException extends Exception {

    /**
     * 오류 코드
     */
    private String code;

    public LException() {
        super();
    }

    public LException(String message) {
        super(message);
    }

    public LException(String code, String message) {
        super(message);
        this.code = code;
    }

    public LException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * 오류 코드를 반환한다.
     */
    public String getCode() {
        return code;
    }

    public String toString() {
        return code == null ? super.toString() : super.toString() + " [" + code + "]";
    }
}

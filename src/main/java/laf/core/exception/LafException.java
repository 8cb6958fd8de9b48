/*
 * Shared parent of the module exceptions; every constructor passes straight to LException, so the
 * code stays null unless given.
 */
package laf.core.exception;

/**
 * 프레임워크 각 모듈 예외의 상위 클래스.
 */
public class LafException extends LException {

    public LafException() {
        super();
    }

    public LafException(String message) {
        super(message);
    }

    public LafException(String code, String message) {
        super(code, message);
    }

    public LafException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}

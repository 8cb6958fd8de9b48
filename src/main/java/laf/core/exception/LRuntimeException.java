/*
 * Unchecked framework exception with a message and optional cause; unlike LException it holds no
 * error code.
 */
package laf.core.exception;

/**
 * 프레임워크 실행 시 예외.
 */
public class LRuntimeException extends RuntimeException {

    public LRuntimeException(String message) {
        super(message);
    }

    public LRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}

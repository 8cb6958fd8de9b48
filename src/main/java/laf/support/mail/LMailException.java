package laf.support.mail;

import laf.core.exception.LafException;

/**
 * 메일 모듈의 예외. "LAF_MAL_004" 같은 메시지 코드와 메시지를 함께 가진다.
 */
public class LMailException extends LafException {

    private static final long serialVersionUID = 1L;

    public LMailException(String code, String message) {
        super(code, message);
    }

    public LMailException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}

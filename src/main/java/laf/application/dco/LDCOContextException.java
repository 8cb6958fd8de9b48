package laf.application.dco;

import laf.core.exception.LafException;

/**
 * DCO 모듈의 예외. 메시지 코드("LAF_DCO_001" 등)와 메시지를 함께 가진다.
 */
public class LDCOContextException extends LafException {

    private static final long serialVersionUID = 1L;

    public LDCOContextException(String messageCode, String message) {
        super(messageCode, message);
    }

    public LDCOContextException(String messageCode, String message, Throwable cause) {
        super(messageCode, message, cause);
    }
}

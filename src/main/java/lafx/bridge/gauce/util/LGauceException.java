package lafx.bridge.gauce.util;

import laf.core.exception.LafException;

/**
 * Gauce 변환 중의 오류. 메시지 코드("LAF_GAU_005" 등)와 메시지를 함께 가진다.
 */
public class LGauceException extends LafException {

    private static final long serialVersionUID = 1L;

    public LGauceException(String messageCode, String message) {
        super(messageCode, message);
    }

    public LGauceException(String messageCode, String message, Throwable cause) {
        super(messageCode, message, cause);
    }
}

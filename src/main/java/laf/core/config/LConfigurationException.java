/*
 * Checked exception for configuration failures; the message-only constructor leaves the code null,
 * and the others set codes like LAF_CNF_001.
 */
package laf.core.config;

import laf.core.exception.LafException;

/**
 * 환경설정 모듈의 예외.
 */
public class LConfigurationException extends LafException {

    public LConfigurationException(String message) {
        super(message);
    }

    public LConfigurationException(String code, String message) {
        super(code, message);
    }

    public LConfigurationException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}

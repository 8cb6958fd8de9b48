/*
 * Checked exception for query storage and condition errors, for example LAF_QRY_013 when a
 * condition cannot be parsed.
 */
package laf.foundation.persistent.db.query;

import laf.core.exception.LafException;

/**
 * 쿼리 저장소 모듈의 예외.
 */
public class LQueryException extends LafException {

	public LQueryException() {
		super();
	}

	public LQueryException(String code, String message) {
		super(code, message);
	}

	public LQueryException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}

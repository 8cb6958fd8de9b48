/*
 * Exception for this bridge's failures; each constructor passes its optional message code, message
 * and cause straight to LafException.
 */
package lafx.bridge.miplatform.util;

import laf.core.exception.LafException;

public class LMiplatformException extends LafException {

	private static final long serialVersionUID = 1L;

	public LMiplatformException() {

		super();
	}

	public LMiplatformException(String messageCode, String message) {

		super(messageCode, message);
	}

	public LMiplatformException(String messageCode, String message, Throwable cause) {

		super(messageCode, message, cause);
	}
}

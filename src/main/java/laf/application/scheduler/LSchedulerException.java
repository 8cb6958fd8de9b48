/*
 * Checked exception for the scheduler classes, carrying an error code such as LAF_SCH_006 through
 * LafException, optionally with a cause.
 */
package laf.application.scheduler;

import laf.core.exception.LafException;

/**
 * 스케줄러 모듈의 예외. 오류 코드는 LAF_SCH_000 형식이다.
 */
public class LSchedulerException extends LafException {

	private static final long serialVersionUID = 1L;

	public LSchedulerException(String code, String message) {
		super(code, message);
	}

	public LSchedulerException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}

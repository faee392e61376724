/*
 * Unchecked exception with only a message, thrown by framework utilities.
 */
package com.lc.ibps.base.core.exception;

/**
 * 框架运行时异常
 *
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}

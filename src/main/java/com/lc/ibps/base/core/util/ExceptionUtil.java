/*
 * Uses commons-lang to find the innermost cause; the returned message may be null when that cause
 * has none.
 */
package com.lc.ibps.base.core.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 异常工具类
 *
 */
public class ExceptionUtil {

	/**
	 * 返回异常链最内层原因的信息，无原因时为异常自身的信息。
	 */
	public static String analysisCause(Throwable throwable) {
		return ExceptionUtils.getRootCause(throwable).getMessage();
	}
}

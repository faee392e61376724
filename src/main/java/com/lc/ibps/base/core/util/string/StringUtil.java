/*
 * Thin delegates to commons-lang StringUtils. Blank includes whitespace-only text while empty
 * means only null or zero length, so " " is blank but not empty.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类
 *
 */
public class StringUtil {

	public static boolean isBlank(CharSequence cs) {
		return StringUtils.isBlank(cs);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return StringUtils.isNotBlank(cs);
	}

	public static boolean isEmpty(CharSequence cs) {
		return StringUtils.isEmpty(cs);
	}
}

/*
 * Copies by serializing, so the copy keeps the list's runtime class. The cast throws
 * ClassCastException for a list that is not Serializable.
 */
package com.lc.ibps.base.core.util;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 集合工具类
 *
 */
public class Collections {

	/**
	 * 序列化深拷贝，保留列表的类型（如 PageList 及其分页信息）。
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> list) {
		return (List<T>) SerializationUtils.clone((Serializable) list);
	}
}

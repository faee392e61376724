/*
 * Empty checks delegate to Hutool and accept null. copy deep-copies through Java serialization, so
 * the whole object graph must be serializable.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 对象工具类
 *
 */
public class BeanUtils {

	/**
	 * null、空字符串、空集合、空 Map 或空数组为空。
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * 序列化深拷贝，null 返回 null。
	 */
	public static <T extends Serializable> T copy(T o) {
		return SerializationUtils.clone(o);
	}
}

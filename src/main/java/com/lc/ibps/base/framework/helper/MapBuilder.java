/*
 * HashMap whose a method puts an entry and returns the same map, so DAO parameters can be chained
 * in one expression.
 */
package com.lc.ibps.base.framework.helper;

import java.util.HashMap;

/**
 * 链式构建 DAO 参数的 Map
 *
 */
public class MapBuilder extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public MapBuilder a(String key, Object value) {
		put(key, value);
		return this;
	}
}

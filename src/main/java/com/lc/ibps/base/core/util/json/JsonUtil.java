/*
 * Wraps json-lib lookups so missing keys, wrong types and JSON null give null or 0 instead of
 * exceptions. The two nested getters also accept a null parent object; getString and getInt do
 * not.
 */
package com.lc.ibps.base.core.util.json;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * json-lib 工具类
 *
 */
public class JsonUtil {

	/**
	 * 获取嵌套对象；对象为空、键不存在或类型不符时返回 null。
	 */
	public static JSONObject getJSONobject(JSONObject json, String key) {
		Object value = json == null ? null : json.opt(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * 获取嵌套数组；对象为空、键不存在或类型不符时返回 null。
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		Object value = json == null ? null : json.opt(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/**
	 * Null counts as empty, so callers need no separate null check.
	 */
	public static boolean isNotEmpty(JSON json) {
		return json != null && !json.isEmpty();
	}

	/**
	 * 任意值转为字符串；键不存在或值为 null 时返回 null。
	 */
	public static String getString(JSONObject json, String key) {
		// json-lib returns JSONNull for an explicit JSON null, so it is checked next to Java null;
		// any other value, such as a number or a nested object, is turned into its toString form.
		Object value = json.opt(key);
		return value == null || value instanceof JSONNull ? null : value.toString();
	}

	/**
	 * 获取整数，不存在时为 0。
	 */
	public static int getInt(JSONObject json, String key) {
		// A missing key gives 0, so a stored 0 cannot be told apart from an absent value.
		return json.optInt(key);
	}
}

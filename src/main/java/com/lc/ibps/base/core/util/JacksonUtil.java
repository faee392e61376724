/*
 * Converts JSON into typed objects with one shared ObjectMapper, wrapping Jackson's checked parse
 * and mapping errors in an unchecked BaseException with the same message.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * Jackson 工具类
 *
 */
public class JacksonUtil {

	/**
	 * One mapper is shared across threads and is not reconfigured after it is created.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 将 json 转换为对象，解析失败时抛出 BaseException。
	 */
	public static <T> T getDTO(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new BaseException(e.getMessage());
		}
	}
}

/*
 * Reads IBPS JSON responses: success is judged by the "state" field and the failure text by
 * "cause", while "data" is extracted either as an object or as a list of string-valued rows,
 * optionally paged. For storage, the response is flattened into dotted cache keys under a caller
 * prefix, and the set of written keys is itself cached so those entries can be found later.
 */
package com.lc.ibps.base.framework.response.parser;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.oschina.j2cache.CacheChannel;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 设置IBPS平台响应解析器
 *
 */
public class IbpsResponseParser extends AbstractResponseParser {

	@Override
	protected CacheChannel getCache() {
		return J2CacheUtil.getChannel();
	}

	@Override
	public String getName() {
		return "IBPS响应解析器";
	}

	@Override
	public boolean isSuccess(String response) {
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		Integer state = (Integer) result.get("state");
		return state == StateEnum.SUCCESS.getCode();
	}

	@Override
	public String getCause(String response) {
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		return (String) result.get("cause");
	}

	@Override
	protected void doAnalysisForStorage(String prefixKey, String response) {
		// Flattening example with prefix p: {"state":200,"data":{"id":1},"variables":{"x":"y"}}
		// writes p.root, p.state, p.data.id and p.x, then caches keys {root, state, data.id, x}
		// under p.keys.
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		Set<String> keys = new HashSet<>();
		keys.add("root");

		// A copy of the full result is cached as root, so flattening variables into the result below
		// leaves the tree cached under root as the one parsed from the response.
		setCache(prefixKey + "." + "root", new HashMap<>(result));
		
		
		Map<String, Object> variables = (Map<String, Object>) result.getOrDefault("variables", new HashMap<>());
		// Variables are lifted to the top level, so a variable with the same name as a top-level
		// field overwrites that field before flattening.
		result.putAll(variables);
		result.remove("variables");

		for (Map.Entry<String, Object> entry : result.entrySet()) {
			setSubCache(prefixKey, entry.getKey(), keys, entry.getValue());
		}

		logger.debug("Caching keys => {}", keys);
		setCache(prefixKey + "." + "keys", keys);
	}

	/**
	 * Recurses through nested maps, joining names with dots, and caches only non-map leaves; lists
	 * are cached whole, and an empty map writes no key at all.
	 */
	private void setSubCache(String prefixKey, String parentKey, Set<String> keys, Object value) {
		if (value instanceof Map) {
			Map<String, Object> entryValueMap = (Map<String, Object>) value;
			for (Map.Entry<String, Object> subEntry : entryValueMap.entrySet()) {
				String subKey = parentKey + "." + subEntry.getKey();
				setSubCache(prefixKey, subKey, keys, subEntry.getValue());
			}
		} else { // 非Map, 直接缓存
			keys.add(parentKey);
			setCache(prefixKey + "." + parentKey, value);
		}
	}

	@Override
	protected List<?> doAnalysisForList(String response) {
		List<Map<String, Object>> result = new ArrayList<>();
		JSONObject json = JSONObject.fromObject(response);
		JSONObject dataJson = JsonUtil.getJSONobject(json, "data");

		JSONArray dataResult = JsonUtil.getJSONArray(dataJson, "dataResult");
		JSONObject pageResult = JsonUtil.getJSONobject(dataJson, "pageResult");
		if (JsonUtil.isNotEmpty(dataResult)) {
			for (Object obj : dataResult) {
				Map<String, Object> map = new HashMap<>();
				JSONObject dataResultJson = (JSONObject) obj;
				Iterator<?> iter = dataResultJson.keys();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// Each row cell is put into the row map through JsonUtil.getString, whatever
					// its JSON type.
					map.put(key, JsonUtil.getString(dataResultJson, key));
				}
				result.add(map);
			}
		}
		if (JsonUtil.isNotEmpty(pageResult)) {
			Integer pageNo = JsonUtil.getInt(pageResult, "pageNo");
			int limit = JsonUtil.getInt(pageResult, "limit");
			int totalCount = JsonUtil.getInt(pageResult, "totalCount");
			// When a pageResult is present, the row list is wrapped in a PageList carrying pageNo,
			// limit and totalCount; without one, a plain list is returned.
			PageResult page = new PageResult(pageNo, limit, totalCount);
			result = new PageList<>(result, page);
		}
		return result;
	}

	@Override
	protected Object doAnalysisForObject(String response) {
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		return result.get("data");
	}

}

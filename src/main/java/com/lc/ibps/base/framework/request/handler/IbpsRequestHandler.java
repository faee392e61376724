/*
 * Turns a caller's parameter map into a JSON request body for the IBPS query API. Filter values
 * under "query" become typed "Q^name^suffix" parameters, and the "page" map becomes a requestPage
 * with an empty sorts list. The JSON is returned as a string under "body" with bodyType "json".
 */
package com.lc.ibps.base.framework.request.handler;

import com.lc.ibps.base.core.util.BeanUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 设置IBPS请求参数处理
 *
 */
public class IbpsRequestHandler extends AbstractRequestHandler {

	@Override
	protected Map<String, Object> doHandleQueryParameters(Map<String, Object> params) {
		JSONObject body = new JSONObject();
		if (params.containsKey("query")) {
			Map<String, Object> querys = (Map<String, Object>) params.get("query");
			JSONArray parameters = new JSONArray();
			for (Map.Entry<String, Object> entry : querys.entrySet()) {
				// Null or empty filter values are skipped, so they never appear as parameters.
				if (BeanUtils.isEmpty(entry.getValue())) {
					continue;
				}
				JSONObject param = transferParameter(entry);
				parameters.add(param);
			}
			body.accumulate("parameters", parameters);
			//删除查询参数
			params.remove("query");
		}

		if (params.containsKey("page")) {
			Map<String, Object> page = (Map<String, Object>) params.get("page");
			JSONObject requestPage = new JSONObject();
			requestPage.accumulate("pageNo", page.get("pageNo"));
			// pageSize is renamed to limit, e.g. {pageNo:2,pageSize:10} becomes requestPage
			// {"pageNo":2,"limit":10}.
			requestPage.accumulate("limit", page.get("pageSize"));
			body.accumulate("requestPage", requestPage);
			body.accumulate("sorts", new JSONArray());
			//删除分页参数
			params.remove("page");
		}
		Map<String, Object> map = new HashMap<>();
		if (!body.isNullObject() && !body.isEmpty()) {
			map.put("bodyType", "json");
			map.put("body", body.toString());
		}
		return map;
	}

	/**
	 * Picks the key suffix from the value's runtime type, e.g. age=3 gives
	 * {"key":"Q^age^N","value":3} and name="a" gives key "Q^name^SL".
	 */
	private JSONObject transferParameter(Map.Entry<String, Object> entry) {
		JSONObject param = new JSONObject();
		if (entry.getValue() instanceof Integer) {
			param.accumulate("key", "Q^" + entry.getKey() + "^N").accumulate("value", entry.getValue());
		} else if (entry.getValue() instanceof Short) {
			param.accumulate("key", "Q^" + entry.getKey() + "^SN").accumulate("value", entry.getValue());
		} else if (entry.getValue() instanceof Float) {
			param.accumulate("key", "Q^" + entry.getKey() + "^FT").accumulate("value", entry.getValue());
		} else if (entry.getValue() instanceof Long) {
			param.accumulate("key", "Q^" + entry.getKey() + "^L").accumulate("value", entry.getValue());
		} else if (entry.getValue() instanceof Date) {
			param.accumulate("key", "Q^" + entry.getKey() + "^D").accumulate("value", entry.getValue());
		} else { // 其他类型按字符串处理
			param.accumulate("key", "Q^" + entry.getKey() + "^SL").accumulate("value", entry.getValue());
		}
		return param;
	}

	@Override
	public String getName() {
		return "IBPS请求处理器";
	}
}

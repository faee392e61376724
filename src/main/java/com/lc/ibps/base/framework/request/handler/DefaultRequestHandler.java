/*
 * Default request handler that returns the query parameter map untouched, as the same instance it
 * was given.
 */
package com.lc.ibps.base.framework.request.handler;

import java.util.Map;

/**
 * 设置默认请求处理
 *
 */
public class DefaultRequestHandler extends AbstractRequestHandler {

	@Override
	protected Map<String, Object> doHandleQueryParameters(Map<String, Object> params) {
		return params;
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public String getName() {
		return "默认请求处理器";
	}
}

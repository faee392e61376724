/*
 * Template for request handlers: handleQueryParameters only forwards to the subclass hook. Each
 * handler has a name and is not the default unless a subclass overrides isDefault.
 */
package com.lc.ibps.base.framework.request.handler;

import java.util.Map;

/**
 * 请求处理器基类
 *
 */
public abstract class AbstractRequestHandler {

	/**
	 * 处理请求参数
	 * @param params 请求参数
	 * @return 处理后的参数
	 */
	public Map<String, Object> handleQueryParameters(Map<String, Object> params) {
		return doHandleQueryParameters(params);
	}

	protected abstract Map<String, Object> doHandleQueryParameters(Map<String, Object> params);

	public boolean isDefault() {
		return false;
	}

	public abstract String getName();
}

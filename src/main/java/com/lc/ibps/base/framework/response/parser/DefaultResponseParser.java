/*
 * Fallback response parser that does no parsing: the raw response text is cached under the prefix
 * plus ".root", returned verbatim as the cause, and handed back as the object or as a one-element
 * list, with caching through the shared J2Cache channel.
 */
package com.lc.ibps.base.framework.response.parser;

import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.util.ArrayList;
import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置默认响应解析器
 *
 */
public class DefaultResponseParser extends AbstractResponseParser {

	@Override
	protected CacheChannel getCache() {
		return J2CacheUtil.getChannel();
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public String getName() {
		return "默认响应解析器";
	}

	@Override
	public boolean isSuccess(String response) {
		return StringUtils.isBlank(response);
	}

	@Override
	public String getCause(String response) {
		return response;
	}

	@Override
	protected void doAnalysisForStorage(String prefixKey, String response) {
		// Only the root key is written, and no keys set is cached, unlike the IBPS parser's
		// storage.
		setCache(prefixKey + "." + "root", response);
	}

	@Override
	protected List<?> doAnalysisForList(String response) {
		List<String> list = new ArrayList<String>();
		list.add(response);
		return list;
	}

	@Override
	protected Object doAnalysisForObject(String response) {
		return response;
	}

}

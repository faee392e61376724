/*
 * Template for parsers of remote responses. The public analysis methods only forward to subclass
 * hooks, while isSuccess and getCause judge a raw response. Storage parsing caches values under
 * keys that begin with the caller's prefix, in the "response" region of the cache channel the
 * subclass supplies.
 */
package com.lc.ibps.base.framework.response.parser;

import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 响应解析器基类
 *
 */
public abstract class AbstractResponseParser {

	/**
	 * 解析结果缓存的区域
	 */
	public static final String CACHE_REGION = "response";

	/**
	 * Created with getClass, so log lines carry the concrete parser's name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected abstract CacheChannel getCache();

	public abstract String getName();

	public boolean isDefault() {
		return false;
	}

	public abstract boolean isSuccess(String response);

	public abstract String getCause(String response);

	/**
	 * 解析响应并以 prefixKey 为前缀缓存
	 */
	public void analysisForStorage(String prefixKey, String response) {
		doAnalysisForStorage(prefixKey, response);
	}

	public List<?> analysisForList(String response) {
		return doAnalysisForList(response);
	}

	public Object analysisForObject(String response) {
		return doAnalysisForObject(response);
	}

	protected abstract void doAnalysisForStorage(String prefixKey, String response);

	protected abstract List<?> doAnalysisForList(String response);

	protected abstract Object doAnalysisForObject(String response);

	/**
	 * getCache must return a channel here; if it returns null, set throws NullPointerException.
	 */
	protected void setCache(String key, Object value) {
		getCache().set(CACHE_REGION, key, value);
	}
}

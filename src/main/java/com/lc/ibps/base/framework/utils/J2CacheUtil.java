/*
 * Stores the application's CacheChannel in a static field when Spring injects this bean. Injection
 * is optional, so without a channel bean the field stays null and isCaching is false;
 * NoCacheChannelTest shows repositories then call their DAO on every read.
 */
package com.lc.ibps.base.framework.utils;

import net.oschina.j2cache.CacheChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;

/**
 * 缓存管理工具类：持有应用的 CacheChannel，没有时缓存关闭。
 *
 */
public class J2CacheUtil {

	private static CacheChannel channel;

	@Autowired(required = false)
	public void setChannel(@Nullable CacheChannel channel) {
		J2CacheUtil.channel = channel;
	}

	public static CacheChannel getChannel() {
		return channel;
	}

	public static boolean isCaching() {
		return channel != null;
	}
}

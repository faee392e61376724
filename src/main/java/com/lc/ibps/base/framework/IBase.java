/*
 * Default methods that decide whether entity caching is on for the implementing class and build
 * tenant-scoped keys for a j2cache channel. Caching counts as on only when the internal cache name
 * is non-blank, J2CacheUtil reports caching active, and a per-class property allows it; that
 * property falls back to a global default. evict and caching both check isCacheOpenning first.
 * They then address the region from getCacheName with the key from getPKString, which prefixes the
 * tenant id from the ITenantContext bean and an optional internal type.
 */
package com.lc.ibps.base.framework;

import cn.hutool.core.util.RandomUtil;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.LoggerFactory;

public interface IBase<PK extends Serializable,P extends PO<PK>> {
	
	/**
	 * 获取当前缓存管理对象
	 * @return
	 */
	CacheChannel getCache();
	/**
	 * 默认缓存是否开启。默认是开启的。
	 * @return
	 */
	default boolean isCacheOpenning(){
		// A blank internal name turns caching off, so evict and caching never reach the "default"
		// region fallback in getCacheName.
		if(StringUtil.isBlank(getInternalCacheName())){
			return false;
		}
		boolean isCacheOpenning = false;
		if(J2CacheUtil.isCaching()) {
			String defaultPropertyKey = "cache.default.enabled";
			boolean isCacheOpenningDefault = AppUtil.getProperty(defaultPropertyKey, Boolean.class, true);
			// The per-class key uses the runtime class name, e.g.
			// cache.com.example.FooDomain.enabled; when that is unset, cache.default.enabled
			// applies, and when that is unset too the result is true.
			String propertyKey = "cache."+ getClass().getName() +".enabled";
			isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningDefault);
			LoggerFactory.getLogger(getClass()).debug("<==Cache Object==> key {} is open {}.", propertyKey, isCacheOpenning);
		}
		return isCacheOpenning;
	}
	
	/**
	 * 是否缓存空对象。默认是关闭的。
	 * @return
	 */
	default boolean isCacheNullObject(){
		boolean isCacheNullObject = false;
		if(J2CacheUtil.isCaching()) {
			String defaultPropertyKey = "cache.default.null-object";
			boolean isCacheOpenningDefault = AppUtil.getProperty(defaultPropertyKey, Boolean.class, false);
			// This follows the same lookup as isCacheOpenning, except the global default for
			// null-object caching is false.
			String propertyKey = "cache."+ getClass().getName() +".null-object";
			isCacheNullObject = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningDefault);
			LoggerFactory.getLogger(getClass()).debug("<==Cache Object==> key {} is allowed null object {}.", propertyKey, isCacheNullObject);
		}
		
		return isCacheNullObject;
	}

	/**
	 * j2cache缓存name
	 * @return
	 */
	default String getCacheName(){
		if(StringUtil.isNotBlank(getInternalCacheName())){
			return getInternalCacheName();
		}
		return "default";
	}
	
	/**
	 * 获取内置的缓存名称
	 * @return
	 */
	default String getInternalCacheName(){
		return null;
	}
	
	/**
	 * 清除缓存。
	 * @param pk
	 */
	default void evict(PK pk){
		if(isCacheOpenning()){
			LoggerFactory.getLogger(IBase.class).debug("<==Caching==> Evicting <{}> data from cache...",pk);
			getCache().evict(getCacheName(), getPKString(pk));
		}
	}
	
	/**
	 * 设置缓存。
	 * @param pk
	 * @param data
	 */
	default void caching(PK pk, P data){
		if(isCacheOpenning()){
			LoggerFactory.getLogger(IBase.class).debug("<==Caching==> Setting <{}> data to cache...",pk);
			// The last argument tells the channel whether a null data value may be stored under
			// this key.
			getCache().set(getCacheName(), getPKString(pk), data, isCacheNullObject());
		}
	}
	
	/**
	 * 获取内部标识。用于多租户或者多种标识。
	 * @return
	 */
	default String getInternalType(){
		return "";
	}
	
	/**
	 * 返回主键的字符串。
	 * 
	 * @param pk
	 * @return
	 */
	default String getPKString(PK pk) {
		if (null == pk) {
			LoggerFactory.getLogger(IBase.class).warn("PK is null, cannot to evict cache.");
			// A null or blank key gets a random suffix, e.g. t1.empty.key.-12345, so the evict or
			// set lands on a one-off key and not on a shared one.
			return getCurrentTenantId() + ".empty.key." + RandomUtil.randomInt();
		}

		// Non-string keys use toString. For example, tenant t1, internal type org and pk 42 give
		// t1.org.42, and a blank type gives t1.42.
		String _pk = pk.toString();
		if (pk instanceof String) {
			if (StringUtil.isBlank((String) pk)) {
				return getCurrentTenantId() + ".empty.key." + RandomUtil.randomInt();
			} else {
				if(StringUtil.isNotBlank(getInternalType())){
					return getCurrentTenantId() + "." + getInternalType() +"."+ pk;
				}
				return getCurrentTenantId() + "." + pk;
			}
		}

		if(StringUtil.isNotBlank(getInternalType())){
			return getCurrentTenantId() + "." + getInternalType() +"."+ _pk;
		}
		return getCurrentTenantId() +"."+  _pk;
	}
	
	/**
	 * 获取当前租户。
	 * 
	 * @return
	 */
	default String getCurrentTenantId(){
		// The bean is looked up on every call, and the value it returns prefixes every cache key.
		ITenantContext tenantContext = AppUtil.getBean(ITenantContext.class);
		return tenantContext.getCurrentTenantId(); 
	}
}

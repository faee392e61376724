package com.lc.ibps.base.framework;

/**
 * 用于获取租户ID的上下文
 * 
 */
public interface ITenantContext {
	/**
	 * 返回当前租户ID
	 * @return
	 */
	String getCurrentTenantId();
}

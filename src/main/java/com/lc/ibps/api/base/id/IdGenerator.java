package com.lc.ibps.api.base.id;

/**
 * 主键生成器，由应用注册为 bean。
 *
 */
public interface IdGenerator {
	/**
	 * 返回新的主键
	 * @return
	 */
	String getId();
}

package com.lc.ibps.base.framework.validation.handler;

import org.springframework.validation.ObjectError;

/**
 * 验证标识
 * 
 * <pre>
 * 说明：用于创建验证错误
 * </pre>
 *
 */
public interface HandlerValidation {

	/**
	 * <pre>
	 * 描述：获取唯一标识名称
	 * @return String
	 * </pre>
	 */
	String getUniqueName();

	/**
	 * <pre> 
	 * 描述：创建唯一性错误
	 * @param uniqueValue 唯一值
	 * @return ObjectError
	 * </pre>
	 */
	ObjectError createUniqueHandlerConcurrentError(String uniqueValue);

	/**
	 * <pre> 
	 * 描述：创建唯一性错误
	 * @param name 处理器名称
	 * @param action 处理动作
	 * @param uniqueValue 唯一值
	 * @return ObjectError
	 * </pre>
	 */
	ObjectError createUniqueHandlerConcurrentError(String name, String action, String uniqueValue);
}

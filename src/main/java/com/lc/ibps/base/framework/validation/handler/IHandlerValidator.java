package com.lc.ibps.base.framework.validation.handler;

import java.util.Arrays;
import java.util.List;

/**
 * 处理器验证器
 * 
 * <pre>
 * 说明：
 * 实现类在执行后需通过{@link #processAfterInvoke()}清理线程内的状态。
 * </pre>
 *
 */
public interface IHandlerValidator<TValidation extends HandlerValidation> {

	/**
	 * 
	 * <pre> 
	 * 描述：验证唯一值（API，多个）
	 * @param uniqueValues 唯一值
	 * @return HandlerValidationErrors
	 * </pre>
	 */
	default HandlerValidationErrors validate(String... uniqueValues) {
		// Arrays.asList throws on a null array, so passing null here fails.
		return validate(Arrays.asList(uniqueValues));
	}

	/**
	 * <pre> 
	 * 描述：验证唯一值（API）
	 * @param uniqueValues 唯一值
	 * @return HandlerValidationErrors
	 * </pre>
	 */
	default HandlerValidationErrors validate(List<String> uniqueValues) {
		// The default never reports errors; implementations override this.
		return HandlerValidationErrors.NO_ERROR;
	}

	/**
	 * <pre> 
	 * 描述：执行后处理（API）
	 * </pre>
	 */
	default void processAfterInvoke() {
	}

	/**
	 * <pre> 
	 * 描述：获取唯一名称（实现）
	 * @return String
	 * </pre>
	 */
	String getUniqueName();

	/**
	 * <pre> 
	 * 描述：获取验证标识（API）
	 * @return TValidation
	 * </pre>
	 */
	TValidation getValidation();

	/**
	 * <pre> 
	 * 描述：设置验证标识
	 * @param validation 
	 * </pre>
	 */
	void setValidation(TValidation validation);

	/**
	 * <pre> 
	 * 描述：是否跳过校验（内置）
	 * </pre>
	 */
	default boolean isSkipValidation() {
		return false;
	}

	/**
	 * <pre> 
	 * 描述：设置跳过校验
	 * </pre>
	 */
	void setSkipValidation();

	/**
	 * <pre> 
	 * 描述：移除跳过校验
	 * </pre>
	 */
	void removeSkipValidation();
}

package com.lc.ibps.base.framework.validation.handler;

/**
 * 验证错误对象
 *
 */
public interface IHandlerValidationObjectError<T extends HandlerValidation> {

	/**
	 * <pre>
	 * 描述：获取产生错误的验证标识
	 * @return HandlerValidation
	 * </pre>
	 */
	public abstract T getValidation();

}

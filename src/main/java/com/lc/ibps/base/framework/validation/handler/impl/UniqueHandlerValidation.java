/*
 * Describes a handler and action pair for uniqueness checks, and builds the error reported when a
 * unique value is already being processed for that pair. The error is a nested ObjectError
 * subclass whose object name is name.action. It links back to the validation that created it, so
 * the lookups in HandlerValidationErrorsUtils can find it by name or by type.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.base.framework.validation.handler.HandlerValidation;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidationObjectError;

import org.springframework.validation.ObjectError;

/**
 * 处理器唯一验证标识
 *
 */
public class UniqueHandlerValidation implements HandlerValidation {	

	/**
	 * <pre> 
	 * 描述：处理器名称
	 * </pre>
	 */
	private String name;
	/**
	 * <pre> 
	 * 描述：处理动作
	 * </pre>
	 */
	private String action;
	
	/**
	 * <pre> 
	 * 描述：初始化
	 * @param name 处理器名称
	 * @param action 执行动作名称
	 * @return UniqueHandlerValidation
	 * </pre>
	 */
	public static UniqueHandlerValidation createUniqueHandlerValidation(String name, String action) {
		return new UniqueHandlerValidation(name, action);
	}

	/**
	 * Leaves name and action null; getUniqueName then returns "null.null" until both setters are
	 * called.
	 */
	public UniqueHandlerValidation() {
		super();
	}

	/**
	 * @param name 处理器名称
	 * @param action 执行动作名称
	 */
	public UniqueHandlerValidation(String name, String action) {
		super();
		Assert.notBlank(name, "处理器名称为空");
		Assert.notBlank(action, "处理动作为空");
		setName(name);
		setAction(action);
	}

	@Override
	public ObjectError createUniqueHandlerConcurrentError(String uniqueValue) {
		Assert.notBlank(uniqueValue, "唯一标识为空");
		// For value A1, name order and action save, the message reads
		// 数据[A1]执行[order]处理器的[save]操作已存在 and the error's object name is order.save.
		String format = "数据[%s]执行[%s]处理器的[%s]操作已存在";
		String errorMessage = String.format(format, uniqueValue, this.name, this.action);
		UniqueHandlerObjectError uniqueHandlerObjectError = new UniqueHandlerObjectError(getUniqueName(), errorMessage);
		// 设置产生错误的验证标识
		uniqueHandlerObjectError.validation = this;
		return uniqueHandlerObjectError;
	}

	@Override
	public ObjectError createUniqueHandlerConcurrentError(String name, String action, String uniqueValue) {
		Assert.notBlank(name, "处理器名称为空");
		Assert.notBlank(action, "处理动作为空");
		// These setters change this instance itself, so later getUniqueName calls and later errors
		// use the new name and action.
		setName(name);
		setAction(action);
		return createUniqueHandlerConcurrentError(uniqueValue);
	}
	
	@Override
	public String getUniqueName() {
		return getName() + "." + getAction();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 处理器验证错误对象
	 *
	 */
	public static class UniqueHandlerObjectError extends ObjectError implements IHandlerValidationObjectError<UniqueHandlerValidation> {

		private static final long serialVersionUID = 4423255856494644964L;
		/**
		 * <pre> 
		 * 描述：产生错误的验证标识
		 * </pre>
		 */
		private UniqueHandlerValidation validation;

		/**
		 * @param objectName
		 * @param defaultMessage
		 */
		public UniqueHandlerObjectError(String objectName, String defaultMessage) {
			super(objectName, defaultMessage);
		}

		@Override
		public UniqueHandlerValidation getValidation() {
			// Null for errors built directly with the constructor; only
			// createUniqueHandlerConcurrentError fills it.
			return this.validation;
		}
	}
}

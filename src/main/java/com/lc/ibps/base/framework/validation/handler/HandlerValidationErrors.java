package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

/**
 * 验证错误信息
 *
 */
public class HandlerValidationErrors {

	/**
	 * <pre> 
	 * 描述：无错误
	 * </pre>
	 */
	private static final String NO_ERROR_MESSAGE = "NO ERROR";
	
	/**
	 * <pre> 
	 * 描述：换行符
	 * </pre>
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * <pre> 
	 * 描述：无错误常量
	 * </pre>
	 */
	public static final HandlerValidationErrors NO_ERROR = new NoError();

	/**
	 * <pre> 
	 * 描述：错误集合
	 * </pre>
	 */
	private List<ObjectError> errors;

	public HandlerValidationErrors() {
		this.errors = new ArrayList<>();
	}

	/**
	 * <pre> 
	 * 描述：新增错误
	 * @param error 错误
	 * </pre>
	 */
	public void addError(ObjectError error) {
		// Null is rejected here so hasError and toString never meet a null entry.
		Assert.notNull(error, "parameter 'error' is required");
		errors.add(error);
	}

	/**
	 * <pre> 
	 * 描述：批量新增错误
	 * @param errors 错误集合
	 * </pre>
	 */
	public void addErrors(Collection<ObjectError> errors) {
		// Null or empty input is a no-op rather than an error.
		if (CollectionUtils.isEmpty(errors)) {
			return;
		}
		this.errors.addAll(errors);
	}
	
	/**
	 * <pre> 
	 * 描述：过滤合法的唯一值
	 * @param uniqueValues 需要验证的唯一值
	 * @return List<String> 合法的唯一值
	 * </pre>
	 */
	public List<String> filterValidUniqueValues(List<String> uniqueValues) {
		// With no errors the input list itself is returned, not a copy.
		if (!hasError()) {
			return uniqueValues;
		}
		// Errors are matched to values through ObjectError.getObjectName, so only values used as
		// object names are removed.
		return HandlerValidationErrorsUtils.filterValidUniqueValues(uniqueValues, getErrorObjects());
	}
	
	/**
	 * <pre> 
	 * 描述：获取错误对象(非ObjectError对象)
	 * @return List<Object> @see org.springframework.validation.ObjectError 
	 *   => getObjectName()
	 * </pre>
	 */
	public List<Object> getErrorObjects() {
		if (!hasError()) {
			return Collections.emptyList();
		}
		return HandlerValidationErrorsUtils.getErrorObjects(errors);
	}

	/**
	 * <pre> 
	 * 描述：获取错误
	 * @return List<ObjectError>
	 * </pre>
	 */
	public List<ObjectError> getErrors() {
		// Returns the live list; changes by the caller change this instance.
		return errors;
	}
	
	/**
	 * <pre> 
	 * 描述：获取错误
	 * @param errorObject 错误对象 @see org.springframework.validation.ObjectError => getObjectName()
	 * @return List<ObjectError>
	 * </pre>
	 */
	public List<ObjectError> getErrors(Object errorObject) {
		Assert.notNull(errorObject, "parameter 'errorObject' is required");
		if (!hasError()) {
			return Collections.emptyList();
		}
		return HandlerValidationErrorsUtils.getErrors(errors, errorObject);
	}
	
	/**
	 * <pre>
	 * 描述：获取验证错误
	 * @return List<IHandlerValidationObjectError<?>>
	 * </pre>
	 */
	public List<IHandlerValidationObjectError<?>> getValidationErrors() {
		if (!hasError()) {
			return Collections.emptyList();
		}
		// Only errors that also implement IHandlerValidationObjectError are kept; plain
		// ObjectError entries are dropped.
		return errors.stream()
				.filter(e -> (e instanceof IHandlerValidationObjectError))
				.map(e -> (IHandlerValidationObjectError<?>) e)
				.collect(Collectors.toList());
	}

	/**
	 * <pre> 
	 * 描述：是否存在错误
	 * @return boolean
	 * </pre>
	 */
	public boolean hasError() {
		return !CollectionUtils.isEmpty(errors);
	}

	/**
	 * <pre> 
	 * 描述：合并错误信息
	 * @param other
	 * </pre>
	 */
	public void merge(HandlerValidationErrors other) {
		if (other == null || CollectionUtils.isEmpty(other.errors)) {
			return;
		}
		errors.addAll(other.errors);
	}

	/**
	 * <pre> 
	 * 描述：设置错误信息集合
	 * @param errors 错误信息集合
	 * </pre>
	 */
	public void setErrors(List<ObjectError> errors) {
		// Accepts null; hasError then reports false.
		this.errors = errors;
	}

	@Override
	public String toString() {
		if(!hasError()) {
			return NO_ERROR_MESSAGE;
		}
		String[] messages = errors.stream()
				.map(e -> e.getDefaultMessage())
				.toArray(String[]::new);
		// Messages are joined with a comma plus the platform line separator, e.g. "a,\nb" on Unix.
		return String.join("," + LINE_SEPARATOR, messages);
	}

	/**
	 * <pre> 
	 * 描述：无错误对象的错误
	 * </pre>
	 */
	private static final class NoError extends HandlerValidationErrors {

		/**
		 * Shared constant: every mutator is a no-op so NO_ERROR can never gain errors.
		 */
		@Override
		public void addError(ObjectError error) {
		}

		@Override
		public void addErrors(Collection<ObjectError> errors) {
		}

		@Override
		public List<ObjectError> getErrors() {
			return Collections.emptyList();
		}

		@Override
		public boolean hasError() {
			return false;
		}

		@Override
		public void merge(HandlerValidationErrors other) {
		}

		@Override
		public void setErrors(List<ObjectError> errors) {
		}

	}
}

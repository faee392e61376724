/*
 * Static helpers that query lists of validation errors. They match errors to the HandlerValidation
 * that produced them, either by its unique name or by its class, and they read, group or subtract
 * the object names that ObjectError carries. HandlerValidationErrors delegates its filtering and
 * lookups here after checking that it holds errors. The methods hold no state, and most return an
 * empty list, an empty map or false for a null or empty input before checking their other
 * arguments.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.apache.commons.collections.ListUtils;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

/**
 * 验证错误工具类
 *
 */
public class HandlerValidationErrorsUtils {
	
	/**
	 * <pre> 
	 * 描述：根据验证名称匹配验证错误类型
	 * </pre>
	 */
	private static final BiPredicate<IHandlerValidationObjectError<?>, String> matchByValidationName = 
			(error, validationName) -> {
				// Errors without a validation never match. For UniqueHandlerValidation the
				// compared name is name plus "." plus action, for example order.save.
				HandlerValidation validation = error.getValidation();
				return validation != null && validationName.equals(validation.getUniqueName());
				};
	
	/**
	 * <pre> 
	 * 描述：根据验证类型匹配验证错误
	 * </pre>
	 */
	private static final BiPredicate<IHandlerValidationObjectError<?>, Class<? extends HandlerValidation>> matchByValidationType = 
			(error, validationType) -> {
				HandlerValidation validation = error.getValidation();
				// isAssignableFrom lets a supertype or interface match its subclasses, so
				// HandlerValidation.class matches every error that has a validation.
				return validation != null && validationType.isAssignableFrom(validation.getClass());
				};
	
	/**
	 * <pre> 
	 * 描述：过滤合法的唯一值
	 * @param uniqueValues 需要验证的唯一值
	 * @param errorObjects 错误对象
	 * @return List<String> 合法的唯一值
	 * @see HandlerValidationErrors
	 * </pre>
	 */
	public static List<String> filterValidUniqueValues(List<String> uniqueValues, List<Object> errorObjects) {
		if (CollectionUtils.isEmpty(uniqueValues)) {
			return Collections.emptyList();
		}
		// ListUtils.subtract copies the first list and removes one occurrence for each element of
		// the second, compared by equals: [a, b, a] minus [a] gives [b, a]. The input list itself
		// is left unchanged.
		return (List<String>) ListUtils.subtract(uniqueValues, errorObjects);
	}

	/**
	 * <pre> 
	 * 描述：根据验证类型查找错误
	 * @param objectErrors 所有错误
	 * @param validationType 验证类型
	 * @return List<ObjectError>
	 * </pre>
	 */
	public static List<ObjectError> findErrorsByValidation(List<IHandlerValidationObjectError<?>> objectErrors, Class<? extends HandlerValidation> validationType) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		// The empty check comes first, so a null type with no errors returns an empty list instead
		// of failing.
		Assert.notNull(validationType, "parameter 'validationType' is required");
		return objectErrors.stream()
				.filter(e -> matchByValidationType.test(e, validationType))
				.map(e -> (ObjectError) e)
				.collect(Collectors.toList());
	}
	
	/**
	 * <pre> 
	 * 描述：根据验证名称查找错误
	 * @param objectErrors 所有错误
	 * @param validationName 验证名称
	 * @return List<ObjectError>
	 * </pre>
	 */
	public static List<ObjectError> findErrorsByValidation(List<IHandlerValidationObjectError<?>> objectErrors, String validationName) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		// hasText also rejects a blank name, but only when there are errors to search.
		Assert.hasText(validationName, "parameter 'validationName' is required");
		return objectErrors.stream()
				.filter(e -> matchByValidationName.test(e, validationName))
				.map(e -> (ObjectError) e)
				.collect(Collectors.toList());
	}

	/**
	 * <pre> 
	 * 描述：获取错误对象(非ObjectError对象)
	 * @return List<Object> @see org.springframework.validation.ObjectError 
	 *   => getObjectName()
	 * </pre>
	 */
	public static List<Object> getErrorObjects(List<ObjectError> objectErrors) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		// The LinkedHashSet drops null names and duplicates while keeping first-seen order, so
		// names [x, y, x, null] give [x, y]. Its capacity equals the error count with load factor
		// 1.0, so it never resizes.
		return new ArrayList<>(objectErrors.stream()
				.map(e -> e.getObjectName())
				.filter(o -> o != null)
				.collect(Collectors.toCollection(() -> new LinkedHashSet<>(objectErrors.size(), 1.0f))));
	}

	/**
	 * <pre> 
	 * 描述：获取错误
	 * @param errorObject 错误对象 @see org.springframework.validation.ObjectError => getObjectName()
	 * @return List<ObjectError>
	 * </pre>
	 */
	public static List<ObjectError> getErrors(List<ObjectError> objectErrors, Object errorObject) {
		// Unlike the other lookups, the null check runs before the empty check, so a null
		// errorObject fails even for an empty list.
		Assert.notNull(errorObject, "parameter 'errorObject' is required");
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		return objectErrors.stream()
				.filter(e -> Objects.equals(e.getObjectName(), errorObject))
				.collect(Collectors.toList());
	}
	
	/**
	 * <pre> 
	 * 描述：根据验证对象分组验证错误
	 * @param objectErrors 错误集合
	 * @return Map<Object, List<ObjectError>>
	 * </pre>
	 */
	public static Map<Object, List<ObjectError>> groupByErrorObject(List<ObjectError> objectErrors) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyMap();
		}
		// Each group keeps the errors in their original order.
		return objectErrors.stream()
				.collect(Collectors.groupingBy(e -> e.getObjectName()));
	}
	
	/**
	 * <pre> 
	 * 描述：错误是否由某种验证引起
	 * @param objectErrors
	 * @param validationType
	 * @return boolean
	 * </pre>
	 */
	public static boolean isCauseByValidation(List<IHandlerValidationObjectError<?>> objectErrors, Class<? extends HandlerValidation> validationType) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return false;
		}
		Assert.notNull(validationType, "parameter 'validationType' is required");
		// anyMatch stops at the first matching error.
		return objectErrors.stream()
				.anyMatch(e -> matchByValidationType.test(e, validationType));
	}
	
	/**
	 * <pre> 
	 * 描述：错误是否由某种验证引起
	 * @param objectErrors
	 * @param validationName 
	 * @return boolean
	 * </pre>
	 */
	public static boolean isCauseByValidation(List<IHandlerValidationObjectError<?>> objectErrors, String validationName) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return false;
		}
		Assert.hasText(validationName, "parameter 'validationName' is required");
		return objectErrors.stream()
				.anyMatch(e -> matchByValidationName.test(e, validationName));
	}
}

/*
 * Static helpers that search, group and filter the ObjectErrors produced by map validation. An
 * error is tied to a failed row through its object name. It is tied to the validation that caused
 * it through IMapValidationObjectError, matched either by validation name or by validation type
 * through two shared predicates. A null or empty input list yields an empty result or false before
 * the other arguments are checked, except in getErrors, which asserts errorObject first.
 */
package com.lc.ibps.base.framework.validation.map;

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

public class MapValidationErrorsUtils {

	private static final BiPredicate<IMapValidationObjectError<?>, String> matchByValidationName = (IMapValidationObjectError<?> error, String validationName) -> {
		MapValidation validation = error.getValidation();
		// The name must match exactly, case included; an error with no validation never matches.
		return validation != null && validationName.equals(validation.getName());
	};

	private static final BiPredicate<IMapValidationObjectError<?>, Class<? extends MapValidation>> matchByValidationType = (IMapValidationObjectError<?> error, Class<? extends MapValidation> validationType) -> {
		MapValidation validation = error.getValidation();
		// Matches the given type or any subtype of it.
		return validation != null && validationType.isAssignableFrom(validation.getClass());
	};

	public static List<Object> filterValidObjects(List<Object> objects, List<Object> errorObjects) {
		if (CollectionUtils.isEmpty(objects)) {
			return Collections.emptyList();
		}

		// Returns a new list that keeps the order of objects and drops one occurrence, by equals,
		// for each entry in errorObjects; for example, [a, b, a] minus [a] gives [b, a].
		return ListUtils.subtract(objects, errorObjects);
	}

	public static List<ObjectError> findErrorsByValidation(List<IMapValidationObjectError<?>> objectErrors, Class<? extends MapValidation> validationType) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		Assert.notNull(validationType, "parameter 'validationType' is required");

		// Each match is cast back to ObjectError, so every matching element must also be an
		// ObjectError at runtime, or a ClassCastException follows.
		return objectErrors.stream().filter(e -> matchByValidationType.test(e, validationType)).map(e -> (ObjectError) e).collect(Collectors.toList());
	}

	public static List<ObjectError> findErrorsByValidation(List<IMapValidationObjectError<?>> objectErrors, String validationName) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		Assert.hasText(validationName, "parameter 'validationName' is required");

		return objectErrors.stream().filter(e -> matchByValidationName.test(e, validationName)).map(e -> (ObjectError) e).collect(Collectors.toList());
	}

	public static List<Object> getErrorObjects(List<ObjectError> objectErrors) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}

		// Removes duplicates among the non-null object names in first-seen order through a
		// LinkedHashSet, then copies them into an ArrayList; for example, errors on a, b, a and
		// null give [a, b].
		return objectErrors.stream().map(e -> e.getObjectName()).filter(o -> o != null).collect(Collectors.toCollection(() -> new LinkedHashSet<Object>(objectErrors.size(), 1.0f)))
				.stream().collect(Collectors.toCollection(() -> new ArrayList<>(objectErrors.size())));
	}

	public static List<ObjectError> getErrors(List<ObjectError> objectErrors, Object errorObject) {
		Assert.notNull(errorObject, "parameter 'errorObject' is required");

		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}

		// Objects.equals compares each error's object name with errorObject, so every error for
		// that row comes back in its original order.
		return objectErrors.stream().filter(e -> Objects.equals(e.getObjectName(), errorObject)).collect(Collectors.toList());
	}

	public static Map<Object, List<ObjectError>> groupByErrorObject(List<ObjectError> objectErrors) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyMap();
		}

		// Collectors.groupingBy requires non-null keys, so every error passed here must carry an
		// object name.
		return objectErrors.stream().collect(Collectors.groupingBy(e -> e.getObjectName()));
	}

	public static boolean isCauseByValidation(List<IMapValidationObjectError<?>> objectErrors, Class<? extends MapValidation> validationType) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return false;
		}
		Assert.notNull(validationType, "parameter 'validationType' is required");

		// True as soon as any error's validation is of the given type or one of its subtypes.
		return objectErrors.stream().anyMatch(e -> matchByValidationType.test(e, validationType));
	}

	public static boolean isCauseByValidation(List<IMapValidationObjectError<?>> objectErrors, String validationName) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return false;
		}
		Assert.hasText(validationName, "parameter 'validationName' is required");

		return objectErrors.stream().anyMatch(e -> matchByValidationName.test(e, validationName));
	}
}

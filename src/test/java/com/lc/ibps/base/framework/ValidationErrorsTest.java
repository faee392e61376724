/*
 * Checks HandlerValidationErrors and MapValidationErrors, the two containers for Spring
 * ObjectErrors. Both list their errors' object names, filter input against those names, find
 * errors by validation name or class, group errors by object and render them as one string, and
 * merge with another container. It also checks that each class's shared NO_ERROR instance ignores
 * additions and merges, so it always stays empty. RowValidation and RowError form a minimal
 * MapValidation whose errors carry their validation.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.validation.handler.HandlerValidation;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrorsUtils;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidationObjectError;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.framework.validation.map.IMapValidationObjectError;
import com.lc.ibps.base.framework.validation.map.MapValidation;
import com.lc.ibps.base.framework.validation.map.MapValidationErrors;
import com.lc.ibps.base.framework.validation.map.MapValidationErrorsUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.validation.ObjectError;

class ValidationErrorsTest {

	/**
	 * In toString each error's message is followed by a comma and the platform line break before
	 * the next one.
	 */
	private static final String SEPARATOR = "," + System.lineSeparator();

	@Test
	void handlerErrorsFilterGroupFindAndMerge() {
		UniqueHandlerValidation order = UniqueHandlerValidation.createUniqueHandlerValidation("order", "save");
		// The clash error's object name is handler plus action, "order.save", not the rejected
		// value a.
		ObjectError clash = order.createUniqueHandlerConcurrentError("a");
		ObjectError plain = new ObjectError("b", "plain b");
		HandlerValidationErrors errors = new HandlerValidationErrors();
		errors.addError(clash);
		errors.addErrors(List.of(plain));

		assertEquals(List.of("order.save", "b"), errors.getErrorObjects());
		// A value is dropped when some error's object name equals it: only b matches, so a
		// survives although it clashed.
		assertEquals(List.of("a", "c"), errors.filterValidUniqueValues(List.of("a", "b", "c")));
		assertEquals(List.of(plain), errors.getErrors("b"));
		// Only errors that implement IHandlerValidationObjectError are kept, so the plain error is
		// left out.
		List<IHandlerValidationObjectError<?>> validationErrors = errors.getValidationErrors();
		assertEquals(List.of(clash), validationErrors);
		// Lookup by name needs the full "order.save". Lookup by class accepts
		// UniqueHandlerValidation, and isCauseByValidation also accepts the supertype
		// HandlerValidation. An empty list with a null name gives false.
		assertEquals(List.of(clash), HandlerValidationErrorsUtils.findErrorsByValidation(validationErrors, "order.save"));
		assertTrue(HandlerValidationErrorsUtils.findErrorsByValidation(validationErrors, "order.other").isEmpty());
		assertEquals(List.of(clash), HandlerValidationErrorsUtils.findErrorsByValidation(validationErrors, UniqueHandlerValidation.class));
		assertTrue(HandlerValidationErrorsUtils.isCauseByValidation(validationErrors, HandlerValidation.class));
		assertFalse(HandlerValidationErrorsUtils.isCauseByValidation(List.of(), (String) null));
		assertEquals(Set.of("order.save", "b"), HandlerValidationErrorsUtils.groupByErrorObject(errors.getErrors()).keySet());
		assertEquals("数据[a]执行[order]处理器的[save]操作已存在" + SEPARATOR + "plain b", errors.toString());

		HandlerValidationErrors other = new HandlerValidationErrors();
		other.addError(plain);
		// merge appends the other container's errors and keeps duplicates, so plain is now held
		// twice, for three errors in all; merging null changes nothing.
		errors.merge(other);
		errors.merge(null);
		assertEquals(3, errors.getErrors().size());

		// The shared NO_ERROR ignores addError, merge and addErrors, and merging it into other
		// adds nothing.
		HandlerValidationErrors.NO_ERROR.addError(plain);
		HandlerValidationErrors.NO_ERROR.merge(errors);
		HandlerValidationErrors.NO_ERROR.addErrors(List.of(plain));
		assertFalse(HandlerValidationErrors.NO_ERROR.hasError());
		other.merge(HandlerValidationErrors.NO_ERROR);
		assertEquals(1, other.getErrors().size());
		assertEquals("NO ERROR", HandlerValidationErrors.NO_ERROR.toString());
	}

	@Test
	void mapErrorsFilterGroupFindAndMerge() {
		// On the map side, error object names come from each row's id.
		RowValidation rows = new RowValidation();
		ObjectError duplicate = rows.createUniquePropertyMultipleError(Map.of("id", "r1"));
		ObjectError plain = new ObjectError("r2", "plain r2");
		MapValidationErrors errors = new MapValidationErrors();
		errors.addError(duplicate);
		errors.addErrors(List.of(plain));

		assertEquals(List.of("r1", "r2"), errors.getErrorObjects());
		// r1 and r2 are named by errors and so are dropped, leaving r3.
		assertEquals(List.of("r3"), errors.filterValidObjects(List.of("r1", "r2", "r3")));
		assertEquals(List.of(plain), errors.getErrors("r2"));
		List<IMapValidationObjectError<?>> validationErrors = errors.getValidationErrors();
		assertEquals(List.of(duplicate), validationErrors);
		// Lookup matches the validation name "rows" or any class the validation is an instance of,
		// here the interface MapValidation; isCauseByValidation works by class or by name.
		assertEquals(List.of(duplicate), MapValidationErrorsUtils.findErrorsByValidation(validationErrors, "rows"));
		assertTrue(MapValidationErrorsUtils.findErrorsByValidation(validationErrors, "other").isEmpty());
		assertEquals(List.of(duplicate), MapValidationErrorsUtils.findErrorsByValidation(validationErrors, MapValidation.class));
		assertTrue(MapValidationErrorsUtils.isCauseByValidation(validationErrors, RowValidation.class));
		assertFalse(MapValidationErrorsUtils.isCauseByValidation(validationErrors, "other"));
		assertEquals(Set.of("r1", "r2"), MapValidationErrorsUtils.groupByErrorObject(errors.getErrors()).keySet());
		assertEquals("duplicate r1" + SEPARATOR + "plain r2", errors.toString());

		MapValidationErrors other = new MapValidationErrors();
		other.addError(plain);
		errors.merge(other);
		assertEquals(3, errors.getErrors().size());

		// As on the handler side, merging into NO_ERROR or adding to it leaves it empty.
		MapValidationErrors.NO_ERROR.merge(errors);
		MapValidationErrors.NO_ERROR.addErrors(List.of(plain));
		assertTrue(MapValidationErrors.NO_ERROR.getErrors().isEmpty());
		other.merge(MapValidationErrors.NO_ERROR);
		assertEquals(1, other.getErrors().size());
		assertEquals("NO ERROR", MapValidationErrors.NO_ERROR.toString());
	}

	/** An application's row validation; its errors are named after the row's id. */
	@SuppressWarnings("rawtypes")
	static class RowValidation implements MapValidation {

		@Override
		public String getName() {
			return "rows";
		}

		/**
		 * A concurrent clash is reported just like a duplicate, and uniqueColumns is not used.
		 */
		@Override
		public ObjectError createUniquePropertyConcurrentError(Map rowObject, List<Column> uniqueColumns) {
			return createUniquePropertyMultipleError(rowObject);
		}

		@Override
		public ObjectError createUniquePropertyMultipleError(Map rowObject) {
			// A non-String id throws ClassCastException, and a missing id fails ObjectError's
			// non-null check on the object name.
			return new RowError((String) rowObject.get("id"), this);
		}
	}

	/**
	 * Object name is the row id and the message is "duplicate " plus that id; getValidation ties
	 * the error back to its RowValidation for lookups by name or class.
	 */
	static class RowError extends ObjectError implements IMapValidationObjectError<RowValidation> {
		private static final long serialVersionUID = 1L;
		private final RowValidation validation;

		RowError(String id, RowValidation validation) {
			super(id, "duplicate " + id);
			this.validation = validation;
		}

		@Override
		public RowValidation getValidation() {
			return validation;
		}
	}
}

/*
 * Collects the Spring ObjectErrors produced by map validation and answers questions about them,
 * passing lookups by failed row to MapValidationErrorsUtils. Each error's object name serves as
 * the identity of the failed row, so filtering valid objects removes those names from the data
 * list. The shared NO_ERROR instance is an empty result whose mutators do nothing.
 */
package com.lc.ibps.base.framework.validation.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

public class MapValidationErrors {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final MapValidationErrors NO_ERROR = new NoError();

    private static final String NO_ERROR_MESSAGE = "NO ERROR";

    /**
     * setErrors replaces this reference, so later addError calls write into the caller's list.
     */
    private List<ObjectError> errors = new ArrayList<>();

    public void addError(ObjectError error) {
        Assert.notNull(error, "parameter 'error' is required");
        errors.add(error);
    }

    public void addErrors(Collection<ObjectError> errors) {
        if (CollectionUtils.isEmpty(errors)) {
            return;
        }
        this.errors.addAll(errors);
    }

    public List<Object> filterValidObjects(List<Object> dataObjects) {
        if (!this.hasError()) {
            return dataObjects;
        }

        // Each distinct error object is removed once from dataObjects; for example, objects [a, b,
        // c] with errors on b give [a, c].
        return MapValidationErrorsUtils.filterValidObjects(dataObjects, this.getErrorObjects());
    }

    public List<Object> getErrorObjects() {
        if (!this.hasError()) {
            return Collections.emptyList();
        }

        return MapValidationErrorsUtils.getErrorObjects(this.errors);
    }

    public List<ObjectError> getErrors() {
        return errors;
    }

    public List<ObjectError> getErrors(Object errorObject) {
        Assert.notNull(errorObject, "parameter 'errorObject' is required");

        if (!this.hasError()) {
            return Collections.emptyList();
        }

        return MapValidationErrorsUtils.getErrors(this.errors, errorObject);
    }

    public List<IMapValidationObjectError<?>> getValidationErrors() {
        if (!this.hasError()) {
            return Collections.emptyList();
        }

        // Keeps, in their original order, only the errors that also implement
        // IMapValidationObjectError; plain ObjectErrors are dropped.
        return this.errors.stream().filter(e -> e instanceof IMapValidationObjectError)
                .map(e -> (IMapValidationObjectError<?>) e)
                .collect(Collectors.toList());
    }

    public boolean hasError() {
        return !CollectionUtils.isEmpty(errors);
    }

    public void merge(MapValidationErrors other) {
        if (other == null || CollectionUtils.isEmpty(other.errors)) {
            return;
        }

        this.errors.addAll(other.errors);
    }

    public void setErrors(List<ObjectError> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        if (!this.hasError()) {
            return NO_ERROR_MESSAGE;
        }

        // Default messages are joined with a comma and the platform line separator, so two errors
        // give "m1," followed by a newline and "m2".
        String[] messages = this.errors.stream().map(e -> e.getDefaultMessage()).toArray(s -> new String[s]);
        return String.join("," + LINE_SEPARATOR, messages);
    }

    /**
     * An empty result that ignores every mutation, so the shared NO_ERROR constant cannot gain
     * errors; its getErrors returns an immutable empty list.
     */
    private static final class NoError extends MapValidationErrors {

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
        public void merge(MapValidationErrors other) {
        }

        @Override
        public void setErrors(List<ObjectError> errors) {
        }
    }
}

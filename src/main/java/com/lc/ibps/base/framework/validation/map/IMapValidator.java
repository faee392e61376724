/*
 * Contract for validators that check rows given as maps against a validation definition, with a
 * JdbcTemplate available to them. The varargs validate delegates to the list form, which by
 * default reports no errors.
 */
package com.lc.ibps.base.framework.validation.map;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public interface IMapValidator<TValidation extends MapValidation> {

    default MapValidationErrors validate(Map... rowObjects) {
        return this.validate(Arrays.asList(rowObjects));
    }

    default MapValidationErrors validate(List<Map> rowObjects) {
        // Returns the shared NO_ERROR instance, which silently ignores added or merged errors, so
        // callers should not collect errors into this result.
        return MapValidationErrors.NO_ERROR;
    }

    default void processAfterInvoke() {
    }

    String getFullEntityName();

    TValidation getValidation();

    void setValidation(TValidation validation);

    void setJdbcTemplate(JdbcTemplate jdbcTemplate);

    default boolean isSkipValidation() {
        return false;
    }

    void setSkipValidation();

    void removeSkipValidation();
}

/*
 * A named validation that builds the Spring ObjectError reported when a row's unique columns clash
 * concurrently or repeat.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.base.framework.table.model.Column;

import java.util.List;
import java.util.Map;

import org.springframework.validation.ObjectError;

/**
 * Map 实体校验定义。
 * 
 */
public interface MapValidation {
    String getName();

    ObjectError createUniquePropertyConcurrentError(Map rowObject, List<Column> uniqueColumns);

    ObjectError createUniquePropertyMultipleError(Map rowObject);
}

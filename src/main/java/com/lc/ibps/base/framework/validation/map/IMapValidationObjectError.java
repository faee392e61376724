package com.lc.ibps.base.framework.validation.map;

/**
 * Map 实体校验错误信息。
 *
 */
public interface IMapValidationObjectError<T extends MapValidation> {

    /**
     * @return the validation associated with this error
     */
    T getValidation();
}

/*
 * Fixes the source type of IConverter to a single DynamicObject row.
 */
package kd.tmc.fpm.business.mvc.converter.control;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象->模型的转换器
 */
public interface Converter<T> extends IConverter<T, DynamicObject> {

    @Override
    T convert(DynamicObject dynamicObject);
}

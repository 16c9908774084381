/*
 * Looks up a converter by target class in two static registries that are filled once at class
 * load. It then applies that converter to every row of a collection or to an argument array. It
 * also splits comma-separated code strings.
 */
package kd.tmc.fpm.business.mvc.converter.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fpm.business.domain.model.control.ControlActTime;
import kd.tmc.fpm.business.domain.model.control.ControlPreTime;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.mvc.converter.ReportDataBatchSaveParamConverter;
import kd.tmc.fpm.business.mvc.converter.control.ControlActTimeConverter;
import kd.tmc.fpm.business.mvc.converter.control.ControlPreTimeConverter;
import kd.tmc.fpm.business.mvc.converter.control.Converter;
import kd.tmc.fpm.business.mvc.converter.control.IConverter;

/**
 * 转换工具：按目标类型找到转换器并逐行转换
 */
public class ConverterUtils {

    /**
     * Single-row converters, keyed by the model class they produce.
     */
    private static final Map<Class<?>, Converter<?>> CONVERTER_MAP = new HashMap<>(4);

    /**
     * 按多个参数转换的转换器
     */
    private static final Map<Class<?>, IConverter<?, Object[]>> ARGS_CONVERTER_MAP = new HashMap<>(4);

    static {
        CONVERTER_MAP.put(ControlPreTime.class, new ControlPreTimeConverter());
        CONVERTER_MAP.put(ControlActTime.class, new ControlActTimeConverter());
        ARGS_CONVERTER_MAP.put(Report.class, new ReportDataBatchSaveParamConverter());
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> convert(Class<T> target, DynamicObjectCollection dynamicObjects) {
        // The target must be registered: an unregistered class yields a null converter, and the
        // method reference then throws NullPointerException.
        Converter<T> converter = (Converter<T>) CONVERTER_MAP.get(target);
        return dynamicObjects.stream().map(converter::convert).collect(Collectors.toList());
    }

    public static <T> T convertWithArgs(Class<T> target, Object... args) {
        // An unregistered target throws NullPointerException, and cast throws ClassCastException
        // if the converter returns another type.
        return target.cast(ARGS_CONVERTER_MAP.get(target).convert(args));
    }

    /**
     * 多选的操作编码（如 ",audit,submit,"）拆成编码列表
     */
    public static List<String> splitCodes(String codes) {
        if (codes == null) {
            return Collections.emptyList();
        }
        // Example: ",audit,submit," gives [audit, submit], and null gives an immutable empty list.
        return Arrays.stream(codes.split(",")).map(String::trim).filter(code -> !code.isEmpty()).collect(Collectors.toList());
    }
}

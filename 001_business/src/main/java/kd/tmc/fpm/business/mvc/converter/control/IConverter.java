package kd.tmc.fpm.business.mvc.converter.control;

/**
 * 转换器：把 S 转换成 T
 *
 * @param <T> 转换结果
 * @param <S> 转换来源
 */
public interface IConverter<T, S> {

    T convert(S source);
}

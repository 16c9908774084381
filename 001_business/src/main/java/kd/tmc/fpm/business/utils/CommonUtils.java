/*
 * Small static helpers: treating a null BigDecimal as zero, and order-preserving de-duplication by
 * a key.
 */
package kd.tmc.fpm.business.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/** 通用工具 */
public class CommonUtils {

    /** 空值当作零 */
    public static BigDecimal getValueIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /** 按 key 去重，保留第一次出现的元素及原顺序 */
    public static <T, K> List<T> getDistinctList(List<T> list, Function<? super T, K> key) {
        List<T> result = new ArrayList<>(list.size());
        Set<K> seen = new HashSet<>(list.size());
        for (T item : list) {
            // Example: [a1, b2, a3] keyed by first letter gives [a1, b2]; a null key counts once,
            // since HashSet allows one null.
            if (seen.add(key.apply(item))) {
                result.add(item);
            }
        }
        return result;
    }
}

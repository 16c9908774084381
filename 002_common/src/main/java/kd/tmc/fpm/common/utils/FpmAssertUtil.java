/*
 * Guard methods that throw a KDBizException with the given message when their condition fails, and
 * otherwise return nothing. isBlank and isNotBlank use commons-lang3, where a string of only
 * whitespace counts as blank.
 */
package kd.tmc.fpm.common.utils;

import java.util.Collection;
import java.util.Map;

import kd.bos.exception.KDBizException;

import org.apache.commons.lang3.StringUtils;

public class FpmAssertUtil {
    public static void isTrue(boolean exp, String message) {
        if (!exp) {
            throw new KDBizException(message);
        }
    }

    public static void isFalse(boolean exp, String message) {
        if (exp) {
            throw new KDBizException(message);
        }
    }

    public static void isNotNull(Object obj, String message) {
        if (obj == null) {
            throw new KDBizException(message);
        }
    }

    public static void isNull(Object obj, String message) {
        if (obj != null) {
            throw new KDBizException(message);
        }
    }

    /**
     * A null collection counts as empty, as does a null map in the overload below.
     */
    public static void isNotEmpty(Collection<?> c, String message) {
        if (c == null || c.size() == 0) {
            throw new KDBizException(message);
        }
    }

    public static void isNotEmpty(Map<?, ?> m, String message) {
        if (m == null || m.isEmpty()) {
            throw new KDBizException(message);
        }
    }

    public static void isBlank(String src, String message) {
        if (StringUtils.isNotBlank(src)) {
            throw new KDBizException(message);
        }
    }

    public static void isNotBlank(String src, String message) {
        if (StringUtils.isBlank(src)) {
            throw new KDBizException(message);
        }
    }
}

/*
 * Wraps negative numbers in a formula string in brackets, so an operator followed by a minus sign
 * is not read as two operators in a row.
 */
package kd.tmc.fpm.business.utils;

import java.util.regex.Pattern;

/** 指标值计算工具 */
public class MetricValueUtils {

    /** 位于开头、运算符或左括号之后的负数（可带小数与指数） */
    private static final Pattern NEGATIVE_NUMBER =
        Pattern.compile("(^|[+\\-*/(])(-\\d+(?:\\.\\d+)?(?:[eE][+\\-]?\\d+)?)");

    /** 给算式中的负数加括号，如 "30--5" 变为 "30-(-5)"，以便脚本引擎计算；指数形式如 1E-10 不变 */
    public static String handleNum(String arithmetic) {
        if (arithmetic == null) {
            return null;
        }
        return NEGATIVE_NUMBER.matcher(arithmetic).replaceAll("$1($2)");
    }
}

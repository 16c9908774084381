package kd.tmc.fpm.common.utils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.utils.StringUtils;

public class NumberUtils {
    /**
     * 校验合法的编码，如果满足命名规则并且不是关键词则视为合法
     * @param number 原始编码
     * @return true为通过 false为不通过
     */
    public static boolean checkNumberAndKeyword(String number) {
        // checkKeyword runs only after checkNumber passes, so a null or empty number never reaches
        // it.
        return checkNumber(number) && checkKeyword(number);
    }

    /**
     * 校验合法的编码，如果满足命名规则则视为合法
     * @param number 原始编码
     * @return true为通过 false为不通过
     */
    public static boolean checkNumber(String number) {
        if (!StringUtils.isEmpty(number)) {
            String regEx;
            // A single character must be an ASCII letter or digit.
            if (number.length() == 1) {
                regEx = "^[a-zA-Z0-9]";
            } else {
                // Longer codes start with a letter or digit, continue with letters, digits, '-',
                // '_' or '.', and may not contain "..". "a.b" and "a." pass, while "a..b" and "_a"
                // fail.
                regEx = "^[a-zA-Z0-9](?!.*?\\.\\.)[-a-zA-Z0-9_.]+$";
            }
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(number);
            return matcher.matches();
        }
        return false;
    }

    /**
     * 校验是否关键词
     * @param number 原始编码
     * @return true为通过 false为不通过
     */
    public static boolean checkKeyword(String number) {
        // Rejects "all", "none" and "other" in any case, so "ALL" fails. A null number throws
        // NullPointerException when the method reference is built.
        return Arrays.stream(new String[]{"all", "none", "other"})
                .noneMatch(number::equalsIgnoreCase);
    }

    // region Compare-BigDecimal

    /**
     * a < b
     * @param a BigDecimal
     * @param b BigDecimal
     * @return boolean
     */
    public static boolean lessThan(BigDecimal a, BigDecimal b) {
        // compareTo ignores scale, so 1.0 and 1.00 compare equal, unlike equals. Either argument
        // being null throws NullPointerException.
        return a.compareTo(b) < 0;
    }

    /**
     * a == b
     * @param a BigDecimal
     * @param b BigDecimal
     * @return boolean
     */
    public static boolean equalsThan(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) == 0;
    }

    /**
     * a > b
     * @param a BigDecimal
     * @param b BigDecimal
     * @return boolean
     */
    public static boolean greaterThan(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) > 0;
    }

    /**
     * a >= b
     * @param a BigDecimal
     * @param b BigDecimal
     * @return boolean
     */
    public static boolean greaterEqualsThan(BigDecimal a, BigDecimal b) {
        // BigDecimal.compareTo returns only -1, 0 or 1, so "> -1" means a >= b.
        return a.compareTo(b) > -1;
    }

    /**
     * a <= b
     * @param a BigDecimal
     * @param b BigDecimal
     * @return boolean
     */
    public static boolean lessEqualsThan(BigDecimal a, BigDecimal b) {
        // "< 1" means a <= b.
        return a.compareTo(b) < 1;
    }

    // endregion

    // region Compare-Long

    public static boolean lessThan(Long a, Long b) {
        // Either argument being null throws NullPointerException.
        return a.compareTo(b) < 0;
    }

    public static boolean equalsThan(Long a, Long b) {
        return a.compareTo(b) == 0;
    }

    public static boolean greaterThan(Long a, Long b) {
        return a.compareTo(b) > 0;
    }

    public static boolean greaterEqualsThan(Long a, Long b) {
        return a.compareTo(b) > -1;
    }

    public static boolean lessEqualsThan(Long a, Long b) {
        return a.compareTo(b) < 1;
    }

    // endregion

    // region Compare-Integer

    public static boolean lessThan(Integer a, Integer b) {
        // Either argument being null throws NullPointerException.
        return a.compareTo(b) < 0;
    }

    public static boolean equalsThan(Integer a, Integer b) {
        return a.compareTo(b) == 0;
    }

    public static boolean greaterThan(Integer a, Integer b) {
        return a.compareTo(b) > 0;
    }

    public static boolean greaterEqualsThan(Integer a, Integer b) {
        return a.compareTo(b) > -1;
    }

    public static boolean lessEqualsThan(Integer a, Integer b) {
        return a.compareTo(b) < 1;
    }

    // endregion
}

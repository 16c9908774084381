/*
 * Shortens strings to a length limit without leaving a piece cut in half at the end.
 */
package kd.tmc.fpm.common.helper;

/**
 * 字符串工具
 */
public class StringHelper {

    /**
     * 截取不超过 maxLen 的前缀；超长时在最后一个分隔符处截断，不留半截内容（如 "101,102,103" 截到 9 得 "101,102"）
     */
    public static String subString(String src, int maxLen, String[] separators) {
        if (src.length() <= maxLen) {
            return src;
        }
        int cut = -1;
        for (String separator : separators) {
            cut = Math.max(cut, src.lastIndexOf(separator, maxLen));
        }
        // lastIndexOf(separator, maxLen) finds a separator starting at or before maxLen, and the
        // largest such position over all separators is kept. In the example, the commas sit at 3
        // and 7, so the cut falls at 7. A cut of 0 or none found falls back to a hard cut at
        // maxLen.
        return cut > 0 ? src.substring(0, cut) : src.substring(0, maxLen);
    }
}

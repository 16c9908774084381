/*
 * Sets and clears a per-thread flag; remove must follow set, for example in a finally block, or a
 * pooled thread keeps the flag.
 */
package kd.tmc.fpm.business.helper;

/**
 * 标记当前线程正在做控制校验的度量计算，校验结束时清除
 */
public class ControlMetricCalculateHelper {

    private static final ThreadLocal<Boolean> CONTROL_CALCULATING = new ThreadLocal<>();

    public static void set() {
        CONTROL_CALCULATING.set(Boolean.TRUE);
    }

    public static void remove() {
        CONTROL_CALCULATING.remove();
    }
}

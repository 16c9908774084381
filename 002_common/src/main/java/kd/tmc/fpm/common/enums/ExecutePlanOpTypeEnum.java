/*
 * Lists the execute-plan operations, each pairing a localized display name with a one-letter code,
 * and maps codes back to constants or names by scanning values(); two predicates sort the
 * constants into preempted and write-side groups.
 */
package kd.tmc.fpm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum ExecutePlanOpTypeEnum {

    WRITE(new MultiLangEnumBridge("执行数写人", "ExecutePlanOpTypeEnum_0", "tmc-fpm-common"), "A"),

    DELETE(new MultiLangEnumBridge("执行数删除", "ExecutePlanOpTypeEnum_5", "tmc-fpm-common"), "B"),

    PREEMPTED_WRITE(new MultiLangEnumBridge("预占数写入", "ExecutePlanOpTypeEnum_2", "tmc-fpm-common"), "C"),

    PREEMPTED_RELEASE(new MultiLangEnumBridge("预占释放", "ExecutePlanOpTypeEnum_3", "tmc-fpm-common"), "D"),

    PREEMPTED_DELETE(new MultiLangEnumBridge("预占记录删除", "ExecutePlanOpTypeEnum_4", "tmc-fpm-common"), "E"),

    RELEASE(new MultiLangEnumBridge("执行数释放", "ExecutePlanOpTypeEnum_1", "tmc-fpm-common"), "F");

    private MultiLangEnumBridge bridge;
    private String value;

    private ExecutePlanOpTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * The name is loaded through the bridge on every call, so it follows the current language
     * rather than being fixed when the class loads.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Matching is exact and case-sensitive: "C" yields the preempted-write name, while "c", an
     * unknown code or null all yield null.
     */
    public static String getName(String value) {
        if (value == null) {
            return null;
        }
        for (ExecutePlanOpTypeEnum se : values()) {
            if (value.equals(se.getValue())) {
                return se.getName();
            }
        }
        return null;
    }

    /**
     * Same lookup as getName(String), but returns the constant; callers must handle null for
     * unknown codes.
     */
    public static ExecutePlanOpTypeEnum get(String value) {
        if (value == null) {
            return null;
        }
        for (ExecutePlanOpTypeEnum se : values()) {
            if (value.equals(se.getValue())) {
                return se;
            }
        }
        return null;
    }

    public static boolean isPreemptedExecuteOp(ExecutePlanOpTypeEnum op) {
        if (op == null) {
            return false;
        }
        return op == PREEMPTED_WRITE || op == PREEMPTED_RELEASE || op == PREEMPTED_DELETE;
    }

    /**
     * Each of the six constants falls into exactly one of the two predicates; null falls into
     * neither.
     */
    public static boolean isWriteExecuteOp(ExecutePlanOpTypeEnum op) {
        if (op == null) {
            return false;
        }
        return op == WRITE || op == RELEASE || op == DELETE;
    }
}

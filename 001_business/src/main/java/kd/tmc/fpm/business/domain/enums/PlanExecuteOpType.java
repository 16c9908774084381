/*
 * Lists the ways amounts are written to plan execution, each stored as a one-letter code, with
 * predicates that group the types by sign, pre-occupation, release and delete.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * @Description 预算执行写入方式
 */
public enum PlanExecuteOpType implements ITypeEnum {
    WRITE("A"), CANCEL("B"), PRE_OCCUPY_WRITE("C"), PRE_OCCUPY_RELEASE("D"), PRE_OCCUPY_DELETE("E"), RELEASE("F");

    private String value;

    PlanExecuteOpType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reverse lookup by code, case-sensitive. A null or unmatched code gives null; for example "C"
     * gives PRE_OCCUPY_WRITE and "Z" gives null.
     */
    public static PlanExecuteOpType get(String value) {
        if (value == null) return null;
        for (PlanExecuteOpType se : values()) {
            if (value.equals(se.getValue())) {
                return se;
            }
        }
        return null;
    }

    @Override
    public String getNumber() {
        // This returns the same code as getValue.
        return value;
    }

    /**
     * @return boolean true正向金额（写入、预占）, false 负向金额（作废、释放、预占释放等）
     */
    public boolean isPositiveOp() {
        // Only WRITE and PRE_OCCUPY_WRITE count as positive; every other type is negative.
        if (this == PlanExecuteOpType.WRITE) {
            return true;
        }
        if (this == PlanExecuteOpType.PRE_OCCUPY_WRITE) {
            return true;
        }
        return false;
    }

    /**
     * 是否预占
     */
    public boolean isOccupy() {
        return this == PlanExecuteOpType.PRE_OCCUPY_WRITE;
    }

    /**
     * 是预占状态取消（预占作废）
     */
    public boolean isOccupyCancel() {
        return this == PlanExecuteOpType.PRE_OCCUPY_DELETE;
    }

    /**
     * 释放（预占释放或释放）
     */
    public boolean isRelease() {
        return this == PlanExecuteOpType.PRE_OCCUPY_RELEASE || this == PlanExecuteOpType.RELEASE;
    }

    public boolean isDelete() {
        // This is true for CANCEL and PRE_OCCUPY_DELETE, and PRE_OCCUPY_DELETE is also the only
        // type for which isOccupyCancel is true.
        return this == PlanExecuteOpType.PRE_OCCUPY_DELETE || this == PlanExecuteOpType.CANCEL;
    }
}

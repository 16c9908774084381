/*
 * Status codes A to D of an execution record, running from in progress, through pre-deduction, to
 * success or failure.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 执行记录状态
 */
public enum PlanExecuteStatus implements ITypeEnum {
    /** 执行中 */
    INITIALIZE("A"),
    /** 预扣减 */
    WITHHOLDING("B"),
    /**
     * The two outcome states, coded C and D.
     */
    SUCCESSFUL("C"),
    FAILURE("D");

    private final String number;

    PlanExecuteStatus(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * Returns null for null or an unknown code, without throwing.
     */
    public static PlanExecuteStatus getByNumber(String number) {
        for (PlanExecuteStatus status : values()) {
            if (status.number.equals(number)) {
                return status;
            }
        }
        return null;
    }
}

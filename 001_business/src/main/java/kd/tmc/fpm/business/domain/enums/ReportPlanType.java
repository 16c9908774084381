/*
 * Plan types of a report, coded "plan" and "sumplan".
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 报表的计划类型：编制计划或汇总计划
 */
public enum ReportPlanType implements ITypeEnum {
    PLAN("plan"), SUMPLAN("sumplan");

    private final String number;

    ReportPlanType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 未知编码（含空）为编制计划
     */
    public static ReportPlanType getByNumber(String number) {
        // Only the exact code "sumplan" maps to SUMPLAN; for example, "SUMPLAN" or "" gives PLAN.
        return SUMPLAN.number.equals(number) ? SUMPLAN : PLAN;
    }
}

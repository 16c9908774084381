package kd.tmc.fpm.business.domain.enums;

/**
 * 报表的计划类型（fpm_report.reportplantype）；普通编制报表不填
 */
public enum ReportPlanType implements ITypeEnum {
    SUMPLAN("sumplan");

    private final String number;

    ReportPlanType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 空或未知编码返回 null
     */
    public static ReportPlanType getByNumber(String number) {
        for (ReportPlanType type : values()) {
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}

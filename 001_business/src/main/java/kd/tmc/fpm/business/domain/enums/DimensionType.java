/*
 * Dimension types with their stored codes, plus tests for the kinds that are checked most often.
 * ReportConstant treats any code found here as a main dimension.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 维度类型（编码与 DimsionEnums 及 fpm_member.dimtype 一致）
 */
public enum DimensionType implements ITypeEnum {
    METRIC("metric"),
    DETAILDIM("detaildim"),
    CUSTOM("custom"),
    PERIOD("period"),
    ORG("org"),
    /**
     * The code is the singular "subject", while the constant name is plural.
     */
    SUBJECTS("subject"),
    CURRENCY("currency"),
    COMPANY("company"),
    SETTLEMENT_TYPE("settlement");

    private final String number;

    DimensionType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public boolean isMetric() {
        return this == METRIC;
    }

    public boolean isDetailDim() {
        return this == DETAILDIM;
    }

    public boolean isCustomDim() {
        return this == CUSTOM;
    }

    public boolean isOrgDim() {
        return this == ORG;
    }

    public boolean isPeriodDim() {
        return this == PERIOD;
    }

    /**
     * Returns null for null or an unknown code; ReportConstant reads null as "not a main
     * dimension".
     */
    public static DimensionType getDimsionByNumber(String number) {
        for (DimensionType type : values()) {
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}

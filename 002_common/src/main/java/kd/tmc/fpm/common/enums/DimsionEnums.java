/*
 * Maps each dimension type code, the value stored as dimtype on fpm_member, to the metadata entity
 * that holds members of that type. getDimsionByNumber goes the other way by scanning every
 * constant.
 */
package kd.tmc.fpm.common.enums;

import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 维度类型：编码（即 fpm_member.dimtype）与该类型成员的元数据
 */
public enum DimsionEnums {

    ORG("org", "fpm_orgmember"),

    SUBJECT("subject", "fpm_subjectmember"),

    CURRENCY("currency", FpmEntityConst.ENTITY_FPM_CURRENCYMEMBER),

    COMPANY("company", "fpm_companymember"),

    SETLTMENT("settlement", "fpm_settlementmember"),

    PERIOD("period", "fpm_periodmember"),

    METRIC("metric", FpmEntityConst.ENTITY_FPM_METRIC_MEMBER),

    CUSTOM("custom", "fpm_custommember");

    private final String number;
    private final String metadata;

    DimsionEnums(String number, String metadata) {
        this.number = number;
        this.metadata = metadata;
    }

    public String getNumber() {
        return number;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * Matching is exact and case-sensitive; an unknown or null number matches no constant, and the
     * method returns null.
     */
    public static DimsionEnums getDimsionByNumber(String number) {
        for (DimsionEnums dimsion : values()) {
            if (dimsion.number.equals(number)) {
                return dimsion;
            }
        }
        return null;
    }
}

/*
 * Plan adjustment types with their stored codes. Only one is defined: the amount transfer within
 * the limit, coded "A".
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 计划调整类型
 */
public enum AdjustType implements ITypeEnum {
    /** 额度内调剂 */
    AMOUNT_WITHIN("A");

    private final String number;

    AdjustType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 空或未知编码返回 null
     */
    public static AdjustType getByNumber(String number) {
        for (AdjustType type : values()) {
            // The constant's own code is the receiver, so a null argument fails to match instead
            // of throwing.
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}

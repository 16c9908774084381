/*
 * Units for amounts, each coded by its multiplier as a decimal string; for example, TEN_THOUSAND
 * is "10000".
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 金额单位，编码为倍数
 */
public enum AmountUnit implements ITypeEnum {
    ONE("1"),
    THOUSAND("1000"),
    TEN_THOUSAND("10000"),
    MILLION("1000000"),
    HUNDRED_MILLION("100000000");

    private final String number;

    AmountUnit(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 空或未知编码返回 null
     */
    public static AmountUnit getByNumber(String number) {
        // Uses an exact string match, so "10000.0" or "1e4" returns null. A null argument returns
        // null without throwing.
        for (AmountUnit unit : values()) {
            if (unit.number.equals(number)) {
                return unit;
            }
        }
        return null;
    }
}

/*
 * Detail dimension types with their stored codes: eight extension fields, the plan amount and the
 * named detail fields. isExtraCode combines lookup by code with the extension test.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 明细维度类型（编码与 DetailDimTypeEnum 一致）
 */
public enum DetailDimType implements ITypeEnum {
    CONNTERPARTY_TYPE("counterpartytype"),
    COUNTERPARTY_NAME("counterpartyname"),
    BANK_CATE("bankcate"),
    BUSINESS_PARTNER("businesspartner"),
    CONTRACT_NO("contractno"),
    CONTRACT_NAME("contractname"),
    PLAN_DATE("plandate"),
    BANK_ACCOUNT("bankaccount"),
    EXTRA_1("extra1"),
    EXTRA_2("extra2"),
    EXTRA_3("extra3"),
    EXTRA_4("extra4"),
    EXTRA_5("extra5"),
    EXTRA_6("extra6"),
    EXTRA_7("extra7"),
    EXTRA_8("extra8"),
    PLAN_AMOUNT("planamount");

    private final String number;

    DetailDimType(String number) {
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 是否扩展字段（EXTRA_1 ~ EXTRA_8）
     */
    public boolean isExtraField() {
        // The result depends on the constant's name, not its code, so renaming a constant away
        // from the EXTRA_ prefix changes it. PLAN_AMOUNT is not an extension.
        return name().startsWith("EXTRA_");
    }

    /**
     * Null-safe form used by isExtraCode, where an unknown code arrives as null.
     */
    public static boolean isExtraField(DetailDimType type) {
        return type != null && type.isExtraField();
    }

    /**
     * 空或未知编码返回 null
     */
    public static DetailDimType getByNumber(String number) {
        for (DetailDimType type : values()) {
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }

    /**
     * For example, "extra3" gives true, "plandate" gives false, and null or an unknown code gives
     * false.
     */
    public static boolean isExtraCode(String number) {
        return isExtraField(getByNumber(number));
    }
}

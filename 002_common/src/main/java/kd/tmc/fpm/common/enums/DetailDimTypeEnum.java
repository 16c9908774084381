/*
 * Detail dimension types, each mapped through getValue to a lowercase key, such as plandate for
 * PLAN_DATE or extra1 to extra8 for EXTRA_1 to EXTRA_8. No lookup from a key back to a constant is
 * defined here.
 */
package kd.tmc.fpm.common.enums;

/**
 * 明细维度类型
 */
public enum DetailDimTypeEnum {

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
    EXTRA_8("extra8");

    private final String value;

    DetailDimTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Bill statuses, each with a one-letter stored code and a localized display name.
 */
package kd.tmc.fpm.business.domain.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 单据状态
 */
public enum BillStatus implements ITypeEnum {
    /**
     * Codes run A, B, C in the order staged, submitted, audited; getByNumber relies on them being
     * distinct.
     */
    STAGE(new MultiLangEnumBridge("暂存", "BillStatus_0", "tmc-fpm-business"), "A"),
    SUBMIT(new MultiLangEnumBridge("已提交", "BillStatus_1", "tmc-fpm-business"), "B"),
    AUDIT(new MultiLangEnumBridge("已审核", "BillStatus_2", "tmc-fpm-business"), "C");

    private final MultiLangEnumBridge bridge;
    private final String number;

    BillStatus(MultiLangEnumBridge bridge, String number) {
        this.bridge = bridge;
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * Loads the text through the multi-language bridge on each call, so it follows the current
     * language.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * 空或未知编码返回 null
     */
    public static BillStatus getByNumber(String number) {
        // Compares from the constant's side, so a null input matches nothing.
        for (BillStatus status : values()) {
            if (status.number.equals(number)) {
                return status;
            }
        }
        return null;
    }
}

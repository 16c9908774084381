/*
 * Plan statuses, each with a one-letter stored code and a localized name. ReportDataQueryService
 * filters the planstatus field by these codes.
 */
package kd.tmc.fpm.business.domain.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 计划状态
 */
public enum ReportStatus implements ITypeEnum {
    /**
     * Codes A, B, C stand for preparing, effective and invalid; lookups depend on them being
     * distinct.
     */
    PREPARING(new MultiLangEnumBridge("编制中", "ReportStatus_0", "tmc-fpm-business"), "A"),
    EFFECTIVE(new MultiLangEnumBridge("已生效", "ReportStatus_1", "tmc-fpm-business"), "B"),
    INVALID(new MultiLangEnumBridge("已失效", "ReportStatus_2", "tmc-fpm-business"), "C");

    private final MultiLangEnumBridge bridge;
    private final String number;

    ReportStatus(MultiLangEnumBridge bridge, String number) {
        this.bridge = bridge;
        this.number = number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * Resolved through the bridge on each call, so the text follows the current language.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * 空或未知编码返回 null
     */
    public static ReportStatus getByNumber(String number) {
        // Null or unknown input returns null rather than throwing.
        for (ReportStatus status : values()) {
            if (status.number.equals(number)) {
                return status;
            }
        }
        return null;
    }
}

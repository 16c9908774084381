/*
 * Error codes FPM-001 to FPM-007 for outside requests, each with a localized message template.
 * FpmRequestException formats the template with String.format, while
 * FpmResponse.error(FpmErrorCodeEnum) keeps it raw.
 */
package kd.tmc.fpm.business.domain.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 对外请求的错误码，消息可带格式参数
 */
public enum FpmErrorCodeEnum {
    REQUEST_PARAM_ERROR("FPM-001", new MultiLangEnumBridge("请求参数错误，请检查体系、模板、期间及编报主体编码。", "FpmErrorCodeEnum_0", "tmc-fpm-business")),
    NON_EXIST_REPORT("FPM-002", new MultiLangEnumBridge("不存在对应的计划编制报表。", "FpmErrorCodeEnum_1", "tmc-fpm-business")),
    /**
     * The single %s placeholder takes the template.
     */
    ONLY_MAIN_REPORT("FPM-003", new MultiLangEnumBridge("模板【%s】不是固定样式的主表，只支持保存固定样式主表的数据。", "FpmErrorCodeEnum_2", "tmc-fpm-business")),
    /**
     * The positional placeholders take, in order, the report, its actual status and the required
     * status; the next entry uses the same order.
     */
    INVALID_BILL_STATUS("FPM-004", new MultiLangEnumBridge("报表【%1$s】的单据状态为【%2$s】，与要求的单据状态【%3$s】不符。", "FpmErrorCodeEnum_3", "tmc-fpm-business")),
    INVALID_PLAN_STATUS("FPM-005", new MultiLangEnumBridge("报表【%1$s】的计划状态为【%2$s】，与要求的计划状态【%3$s】不符。", "FpmErrorCodeEnum_4", "tmc-fpm-business")),
    /**
     * The placeholders take the dimension first and then the member code.
     */
    NON_EXIST_MEMBER("FPM-006", new MultiLangEnumBridge("维度【%1$s】不存在编码为【%2$s】的成员。", "FpmErrorCodeEnum_5", "tmc-fpm-business")),
    NON_EXIST_REPORT_DATA("FPM-007", new MultiLangEnumBridge("报表中不存在维度组合【%s】的数据。", "FpmErrorCodeEnum_6", "tmc-fpm-business"));

    private final String code;
    private final MultiLangEnumBridge message;

    FpmErrorCodeEnum(String code, MultiLangEnumBridge message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    /**
     * Loaded through the bridge on each call, so the text follows the current language.
     */
    public String getMessage() {
        return message.loadKDString();
    }
}

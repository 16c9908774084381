/*
 * Report template kinds: fixed layout or detail.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 报表模板类型：固定样式、明细
 */
public enum TemplateType {
    FIXED, DETAIL
}

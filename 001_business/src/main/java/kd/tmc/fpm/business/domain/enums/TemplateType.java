package kd.tmc.fpm.business.domain.enums;

/**
 * 报表模板类型
 */
public enum TemplateType {
    FIXED
}

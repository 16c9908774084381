/*
 * How a subject's value is filled in: by formula or by detail entry.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 科目的填报方式
 */
public enum ReportInputType {
    FORMULA, DETAIL_INPUT
}

/*
 * Amount units accepted by AmountUtil.convert, from the smallest unit to the largest.
 */
package kd.tmc.fpm.common.enums;

/**
 * 金额单位：元、千、万、百万、亿
 */
public enum AmountUnitEnum {
    ONE, THOUSAND, TEN_THOUSAND, MILLION, HUNDRED_MILLION
}

/*
 * Kinds of member values: dates or base-data references.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 维度成员的取值类型
 */
public enum MemberType {
    DATE, BASE_DATA
}

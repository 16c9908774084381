/*
 * Common contract for enums that carry a stored code string, which their lookups compare against.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 带编码的枚举
 */
public interface ITypeEnum {

    String getNumber();
}

/*
 * Chooses whether a bill value is compared with a base-data member's name or its number; getProp
 * returns that property name.
 */
package kd.tmc.fpm.business.domain.enums;

/**
 * 单据值与维度成员（基础资料）匹配时使用的属性
 */
public enum MatchPropType {
    NAME("name"), NUMBER("number");

    private final String prop;

    MatchPropType(String prop) {
        this.prop = prop;
    }

    public String getProp() {
        return prop;
    }
}

/*
 * Links one dimension (dimId) to one bill property (bizProp). matchPropType selects whether the
 * bill's value is compared with member names or with member numbers;
 * Dimension.getDimMemberByMatchVal performs that comparison.
 */
package kd.tmc.fpm.business.domain.model.control;

import kd.tmc.fpm.business.domain.enums.MatchPropType;

/**
 * 维度与单据属性的映射，单据值按成员的名称或编码匹配
 */
public class MatchMapping {
    private Long dimId;
    private String bizProp;
    private MatchPropType matchPropType;

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getBizProp() {
        return bizProp;
    }

    public void setBizProp(String bizProp) {
        this.bizProp = bizProp;
    }

    public MatchPropType getMatchPropType() {
        return matchPropType;
    }

    public void setMatchPropType(MatchPropType matchPropType) {
        this.matchPropType = matchPropType;
    }
}

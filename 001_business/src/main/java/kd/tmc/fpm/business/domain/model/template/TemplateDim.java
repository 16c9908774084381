/*
 * Describes one template dimension: its dimension id, its dimension type, its detail dimension
 * type and the member ids allowed in it.
 */
package kd.tmc.fpm.business.domain.model.template;

import java.util.List;

import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;

/**
 * 模板维度
 */
public class TemplateDim {
    private Long dimensionId;
    private DimensionType dimType;
    /**
     * Set separately from dimType; nothing here keeps the two enums consistent.
     */
    private DetailDimType detailDimType;
    /**
     * Stored as passed and may be null; nothing here checks that the ids belong to this dimension.
     */
    private List<Long> memberScope;

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public DimensionType getDimType() {
        return dimType;
    }

    public void setDimType(DimensionType dimType) {
        this.dimType = dimType;
    }

    public DetailDimType getDetailDimType() {
        return detailDimType;
    }

    public void setDetailDimType(DetailDimType detailDimType) {
        this.detailDimType = detailDimType;
    }

    public List<Long> getMemberScope() {
        return memberScope;
    }

    public void setMemberScope(List<Long> memberScope) {
        this.memberScope = memberScope;
    }
}

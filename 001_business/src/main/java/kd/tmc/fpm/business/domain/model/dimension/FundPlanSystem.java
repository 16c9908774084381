/*
 * A fund plan system and its dimensions. Each lookup streams over dimList and takes the first hit
 * or null, except getMainDimList, which collects every dimension whose type is not a detail type.
 * dimList must be set before any lookup.
 */
package kd.tmc.fpm.business.domain.model.dimension;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;

/** 资金计划体系 */
public class FundPlanSystem {
    private Long id;
    private String name;
    private List<Dimension> dimList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Dimension> getDimList() {
        return dimList;
    }

    public void setDimList(List<Dimension> dimList) {
        this.dimList = dimList;
    }

    /** 体系中该类型的（第一个）维度，没有时返回 null */
    public Dimension getMainDimensionByDimType(DimensionType dimType) {
        // Compares with ==, so a system that has two dimensions of one type always yields the one
        // listed first.
        return dimList.stream().filter(dim -> dim.getDimType() == dimType).findFirst().orElse(null);
    }

    /** 主维度（明细维度以外的维度） */
    public List<Dimension> getMainDimList() {
        // Calls isDetailDim on each type, so a dimension with a null dimType throws
        // NullPointerException.
        return dimList.stream().filter(dim -> !dim.getDimType().isDetailDim()).collect(Collectors.toList());
    }

    /** 该类型的明细维度，没有时返回 null */
    public Dimension getDetailDimensionByDetailType(DetailDimType detailDimType) {
        // Uses ==, so passing null returns the first dimension with no detail type, which is
        // typically a main dimension.
        return dimList.stream().filter(dim -> dim.getDetailDimType() == detailDimType).findFirst().orElse(null);
    }

    /** 体系中该 id 的维度，没有时返回 null */
    public Dimension getDimensionById(Long dimensionId) {
        // Objects.equals is null-safe on both sides, so a null dimensionId matches a dimension
        // whose id is null.
        return dimList.stream().filter(dim -> Objects.equals(dim.getId(), dimensionId)).findFirst().orElse(null);
    }
}

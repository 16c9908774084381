package kd.tmc.fpm.business.domain.model.dimension;

import java.util.List;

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
        return dimList.stream().filter(dim -> dim.getDimType() == dimType).findFirst().orElse(null);
    }
}

package kd.tmc.fpm.business.mvc.repository;

import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;

/**
 * 体系与维度数据仓库
 */
public interface IDimensionRepository {

    /**
     * 加载体系及其维度、维度成员（含上下级）
     */
    FundPlanSystem loadSystem(Long systemId);
}

package kd.tmc.fpm.business.mvc.repository;

import java.util.List;
import java.util.Set;

import kd.tmc.fpm.business.domain.model.report.PlanChangeRecord;

/**
 * 计划调整单数据仓库
 */
public interface IPlanChangeRepository {

    /**
     * 加载调整单（表头与调整金额），needChangeReport 时带上调整的报表及其变更数据
     */
    List<PlanChangeRecord> load(Set<Long> ids, boolean needChangeReport);
}

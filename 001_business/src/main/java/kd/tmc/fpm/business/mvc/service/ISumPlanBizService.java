package kd.tmc.fpm.business.mvc.service;

import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.SumPlanHeader;
import kd.tmc.fpm.business.domain.model.sumplan.SumPlanRecord;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;

/** 汇总计划服务 */
public interface ISumPlanBizService {

    /** 加载汇总计划及其汇总报表 */
    FpmOperateResult<SumPlanRecord> load(Long id, FundPlanSystem fundPlanSystem, SumPlanHeader sumPlanHeader);
}

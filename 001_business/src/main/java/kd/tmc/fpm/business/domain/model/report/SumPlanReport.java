package kd.tmc.fpm.business.domain.model.report;

/** 汇总计划报表：计划类型为汇总计划的编制报表 */
public class SumPlanReport extends Report {
}

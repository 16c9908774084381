/*
 * Declares the operations of the execution bias analysis service: loading the analysis by frame
 * id, loading plan and summary reports against a metric header, saving auxiliary report data,
 * deleting a report and switching metrics. Most operations return their outcome wrapped in
 * FpmOperateResult; defaultMetricMemberIds returns a plain id list and transfer returns nothing.
 */
package kd.tmc.fpm.business.mvc.service;

import java.util.List;

import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.execbiasanalys.ExecBiasAnalys;
import kd.tmc.fpm.business.domain.model.report.MetricHeader;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.SumPlanHeader;
import kd.tmc.fpm.business.domain.model.sumplan.SumPlanRecord;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;

/**
 * The two loadReport overloads differ only in whether a FundPlanSystem is passed. transfer returns
 * nothing, so any metric switch it performs is not handed back to the caller.
 */
public interface IExecBiasAnalysBizService {

    /**
     * 读取执行偏差分析数据
     */
    FpmOperateResult<ExecBiasAnalys> load(Long frameId);

    /**
     * 保存辅助报表数据
     */
    FpmOperateResult<Void> saveAuxReportData(List<ReportData> list);

    /**
     * 加载报表数据
     */
    FpmOperateResult<Report> loadReport(Long frameId, FundPlanSystem fundPlanSystem, MetricHeader metricHeader);

    /**
     * 加载报表数据
     */
    FpmOperateResult<Report> loadReport(Long frameId, MetricHeader metricHeader);

    /**
     * 加载汇总报表数据
     */
    FpmOperateResult<SumPlanRecord> loadSumReport(Long reportId, FundPlanSystem fundPlanSystem, SumPlanHeader sumPlanHeader);

    /**
     * 获取默认度量成员ID
     */
    List<Long> defaultMetricMemberIds(Long frameId);

    /**
     * 切换度量
     */
    void transfer(Report report, List<Long> metricIds);

    /**
     * 删除报告
     */
    FpmOperateResult<Void> delete(Report planReport);
}

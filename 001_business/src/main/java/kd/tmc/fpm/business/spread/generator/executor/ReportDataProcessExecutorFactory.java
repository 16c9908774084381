/*
 * Builds the bias-analysis executor as a lambda. When run, it first fills the report's period
 * members if they are absent. It then adds one calc model built from the report, its amount metric
 * numbers, the page member ids and the system's auxiliary field ids.
 */
package kd.tmc.fpm.business.spread.generator.executor;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportCalcModel;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/** 报表数据处理执行器工厂 */
public class ReportDataProcessExecutorFactory {

    /**
     * 执行偏差分析：报表的度量列取模板度量维的成员范围（没有时只有计划金额），pageDimMemberIds 不为空时只排含这些成员的数据；
     * 报表没有期间成员时取其数据用到的期间成员；辅助信息列为体系的辅助字段（按 id 排）及报表辅助信息已有的类型
     */
    public static IReportDataProcessExecutor getExecBiasAnalysisExecutor(FundPlanSystem system, Report report, List<Long> pageDimMemberIds) {
        return reportModel -> {
            report.fillCurrentAllPeriodMembersIfAbsent(system);
            reportModel.getReportCalcModelList().add(new ReportCalcModel(report, getMetricList(system, report), pageDimMemberIds, getAuxTypeIds(system)));
        };
    }

    private static List<Long> getAuxTypeIds(FundPlanSystem system) {
        // Queries the system's auxiliary field ids and sorts them ascending, so the auxiliary
        // column order does not depend on query order.
        return QueryServiceHelper.query(FpmEntityConst.ENTITY_FPM_AUXILIARY_FIELDS, "id", new QFilter("bodysys", "=", system.getId()).toArray())
                .stream().map(row -> row.getLong("id")).sorted().collect(Collectors.toList());
    }

    private static List<String> getMetricList(FundPlanSystem system, Report report) {
        Dimension metricDim = system.getMainDimensionByDimType(DimensionType.METRIC);
        // Collects member numbers from the scope of every metric template dimension, keeps only
        // amount metrics, and keeps scope order and any repeats.
        List<String> metricList = report.getTemplate().getAllTemplateDim().stream().filter(dim -> dim.getDimType().isMetric())
                .flatMap(dim -> dim.getMemberScope().stream()).map(memberId -> metricDim.getDimMemberById(memberId))
                .map(DimMember::getNumber).filter(ReportCalcModel::isAmountMetric).collect(Collectors.toList());
        // An empty result, for example a scope with no amount metric, falls back to a single
        // plan-amount column.
        return metricList.isEmpty() ? Collections.singletonList(ReportCalcModel.PLAN_AMT) : metricList;
    }
}

/*
 * Collects the reports whose sumplan field equals the given id, keeps those loaded as
 * SumPlanReport, and wraps them in a SumPlanRecord. It returns an error when none qualifies. The
 * result depends only on id.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.SumPlanHeader;
import kd.tmc.fpm.business.domain.model.report.SumPlanReport;
import kd.tmc.fpm.business.domain.model.sumplan.SumPlanRecord;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.business.mvc.service.ISumPlanBizService;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 汇总计划服务：汇总报表为计划类型是汇总计划、sumplan 指向该汇总计划的编制报表
 */
public class SumPlanBizServiceImpl implements ISumPlanBizService {

    private final IReportRepository reportRepository = new ReportRepository();

    @Override
    public FpmOperateResult<SumPlanRecord> load(Long id, FundPlanSystem fundPlanSystem, SumPlanHeader sumPlanHeader) {
        // Only the id column is queried. The set drops repeated ids before the full reports are
        // loaded.
        Set<Long> reportIds = Stream.of(TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_REPORT, "id", new QFilter("sumplan", "=", id).toArray()))
                .map(reportDy -> reportDy.getLong("id")).collect(Collectors.toSet());
        // Reports that do not load as SumPlanReport are dropped. A plan referenced only by other
        // reports therefore ends in the error below.
        List<SumPlanReport> sumPlanReports = reportRepository.loadReport(reportIds).stream().filter(SumPlanReport.class::isInstance)
                .map(SumPlanReport.class::cast).collect(Collectors.toList());
        // Also reached when no report references the id at all.
        if (sumPlanReports.isEmpty()) {
            return FpmOperateResult.error(ResManager.loadKDString("汇总计划没有汇总报表。", "SumPlanBizServiceImpl_0", "tmc-fpm-business"));
        }
        SumPlanRecord record = new SumPlanRecord();
        // The list keeps the order in which the repository returned the reports.
        record.setSumPlanReportList(sumPlanReports);
        return FpmOperateResult.success(record);
    }
}

/*
 * Builds report data managers for bias-analysis and sum reports through one shared path: run the
 * bias-analysis executor into a fresh ReportModel, take its calc model, then build the formulas
 * from it.
 */
package kd.tmc.fpm.business.spread.datamanager;

import java.util.List;

import kd.tmc.fpm.business.cache.IFpmPageCacheService;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportModel;
import kd.tmc.fpm.business.domain.model.report.SumPlanReport;
import kd.tmc.fpm.business.spread.datamanager.impl.ReportDataManagerV2;
import kd.tmc.fpm.business.spread.generator.executor.ReportDataProcessExecutorFactory;

/** 报表数据管理工厂 */
public class ReportDataManagerFactoryV2 {

    /** 执行偏差分析报表的数据管理 */
    public static ReportDataManagerV2 getExecBiasAnalysisDataManager(FundPlanSystem system, Report report, IFpmPageCacheService cacheService) {
        // Passes null for the page-dimension member ids, and the cache service argument is not
        // passed on.
        return createManager(system, report, null);
    }

    /** 汇总报表的数据管理，只排选中页面维成员的数据 */
    public static IReportDataManagerV2 getSumReportDataManager(FundPlanSystem system, SumPlanReport report, List<Long> pageDimMemberIds,
            IFpmPageCacheService cacheService) {
        return createManager(system, report, pageDimMemberIds);
    }

    private static ReportDataManagerV2 createManager(FundPlanSystem system, Report report, List<Long> pageDimMemberIds) {
        ReportModel reportModel = new ReportModel();
        ReportDataProcessExecutorFactory.getExecBiasAnalysisExecutor(system, report, pageDimMemberIds).executeAction(reportModel);
        ReportDataManagerV2 manager = new ReportDataManagerV2(system);
        // The executor adds exactly one calc model to the empty ReportModel, so index 0 is that
        // model; setCurrCalcModel must come before updateFormulaManager, which reads the calc
        // model's report.
        manager.setCurrCalcModel(reportModel.getReportCalcModelList().get(0));
        manager.updateFormulaManager();
        return manager;
    }
}

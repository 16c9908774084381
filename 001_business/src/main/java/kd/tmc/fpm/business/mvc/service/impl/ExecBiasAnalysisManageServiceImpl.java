/*
 * Handles the page-level work on an execution bias analysis report. It loads a stored report or a
 * summary plan report into a spreadsheet data manager, writes edited cells back, saves or deletes,
 * and rebuilds the calculation model for a chosen metric header. Loading goes through the
 * bias-analysis or summary-plan business service and resolves the fund plan system through the
 * dimension repository. ReportDataManagerFactoryV2 then builds the manager that the other methods
 * receive. Save and delete reload the stored analysis by id and pick its report the same way: the
 * plain report, or else the first summary plan report.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.cache.IFpmPageCacheService;
import kd.tmc.fpm.business.cache.data.CellDataSource;
import kd.tmc.fpm.business.domain.enums.ReportPlanType;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.execbiasanalys.ExecBiasAnalys;
import kd.tmc.fpm.business.domain.model.report.MetricHeader;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportCalcModel;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.ReportModel;
import kd.tmc.fpm.business.domain.model.report.SumPlanHeader;
import kd.tmc.fpm.business.domain.model.report.SumPlanReport;
import kd.tmc.fpm.business.domain.model.sumplan.SumPlanRecord;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.repository.IDimensionRepository;
import kd.tmc.fpm.business.mvc.repository.impl.DimensionRepository;
import kd.tmc.fpm.business.mvc.service.IExecBiasAnalysBizService;
import kd.tmc.fpm.business.mvc.service.IExecBiasAnalysisManageService;
import kd.tmc.fpm.business.mvc.service.ISumPlanBizService;
import kd.tmc.fpm.business.spread.datamanager.CellDataUpdateInfo;
import kd.tmc.fpm.business.spread.datamanager.IReportDataManagerV2;
import kd.tmc.fpm.business.spread.datamanager.ReportDataManagerFactoryV2;
import kd.tmc.fpm.business.spread.datamanager.ReportDataReceiverFactory;
import kd.tmc.fpm.business.spread.datamanager.impl.ReportDataManagerV2;
import kd.tmc.fpm.business.spread.generator.executor.IReportDataProcessExecutor;
import kd.tmc.fpm.business.spread.generator.executor.ReportDataProcessExecutorFactory;
import kd.tmc.fpm.common.trace.IFpmTraceSpan;
import kd.tmc.fpm.common.trace.IFpmTracer;
import kd.tmc.fpm.spread.widget.core.Cell;

public class ExecBiasAnalysisManageServiceImpl implements IExecBiasAnalysisManageService {

    private static Log logger = LogFactory.getLog(ExecBiasAnalysisManageServiceImpl.class);

    /**
     * Each instance creates its own repository and business services here, so nothing is shared
     * between service instances through these fields.
     */
    private IDimensionRepository dimensionRepository = new DimensionRepository();

    private IExecBiasAnalysBizService execBiasAnalysisBizService = new ExecBiasAnalysBizServiceImpl();

    private ISumPlanBizService sumPlanBizService = new SumPlanBizServiceImpl();

    @Override
    public FpmOperateResult<IReportDataManagerV2> save(IReportDataManagerV2 dataManager, CellDataSource dataSource, Long id) {
        // Reloads the stored analysis by id, so the report that receives the cells comes from
        // storage and not from the page.
        FpmOperateResult<ExecBiasAnalys> execBiasAnalysOperateResult = execBiasAnalysisBizService.load(id);
        ExecBiasAnalys oldExecBiasAnalys = execBiasAnalysOperateResult.getData();
        // Prefers the analysis's own report. When that is empty, the first summary plan report is
        // used, so that list must then hold at least one entry.
        Report report = EmptyUtil.isEmpty(oldExecBiasAnalys.getReport()) ? oldExecBiasAnalys.getSumPlanReportList().get(0) : oldExecBiasAnalys.getReport();
        //判断方案类型
        if (report.getReportPlanType() == ReportPlanType.SUMPLAN) {
            return FpmOperateResult.success(dataManager);
        }
        // Copies the cell values held in dataSource into the loaded report's data through a
        // receiver built for that report. The auxiliary filter below reads that data, so this step
        // must run first.
        dataManager.reverseDataToReportDataReceiver(dataSource,
                ReportDataReceiverFactory.createReportDataReceiver(report));
        //更新附属信息
        List<ReportData> auxiliaryInfo = report.getReportDataList().stream().filter(ReportData::isAuxiliaryInfo).collect(Collectors.toList());
        execBiasAnalysisBizService.saveAuxReportData(auxiliaryInfo);
        return FpmOperateResult.success(dataManager);
    }

    @Override
    public FpmOperateResult<Void> closeExecBiasAnalysReport(IReportDataManagerV2 manager) {
        // Closing releases nothing and always reports success.
        return FpmOperateResult.success();
    }

    @Override
    public FpmOperateResult<IReportDataManagerV2> loadReport(Long reportId, Long systemId, IFpmPageCacheService cacheService) {
        // Try-with-resources closes the span on every return path, including the early error
        // return. The tags mark each stage that is reached.
        try (IFpmTraceSpan span = IFpmTracer.getInstance().createSpan(ReportManageService.class.getSimpleName())) {
            span.addTag("Loading system");
            FundPlanSystem system = dimensionRepository.loadSystem(systemId);
            span.addTag("loadReport");
            // No metric header is passed here, unlike loadReportCalcModelByMetricHeader, which
            // loads with one.
            FpmOperateResult<Report> reportFpmOperateResult = execBiasAnalysisBizService.loadReport(reportId, system, null);
            // On failure the business service's messages are forwarded and no manager is built.
            if (!reportFpmOperateResult.isSuccess())
                return FpmOperateResult.error(reportFpmOperateResult.getMessageList());
            Report report = reportFpmOperateResult.getData();
            span.addTag("Loading manager");
            ReportDataManagerV2 manager = ReportDataManagerFactoryV2.getExecBiasAnalysisDataManager(system, report, cacheService);
            return FpmOperateResult.success(manager);
        }
    }


    @Override
    public FpmOperateResult<IReportDataManagerV2> loadReport(Long reportId, IFpmPageCacheService cacheService, MetricHeader metricHeader) {
        // Unlike the overload above, the report is loaded first and the system is resolved from
        // the report's own systemId, so the caller supplies no system id.
        FpmOperateResult<Report> reportFpmOperateResult = execBiasAnalysisBizService.loadReport(reportId, metricHeader);
        if (!reportFpmOperateResult.isSuccess())
            return FpmOperateResult.error(reportFpmOperateResult.getMessageList());
        Report report = reportFpmOperateResult.getData();
        FundPlanSystem system = dimensionRepository.loadSystem(report.getSystemId());
        ReportDataManagerV2 manager = ReportDataManagerFactoryV2.getExecBiasAnalysisDataManager(system, report, cacheService);
        return FpmOperateResult.success(manager);
    }

    @Override
    public FpmOperateResult<IReportDataManagerV2> loadSumReport(Long id, Long systemId, SumPlanHeader sumPlanHeader, IFpmPageCacheService cacheService) {
        try (IFpmTraceSpan span = IFpmTracer.getInstance().createSpan(SumPlanManageServiceImpl.class.getSimpleName())) {
            span.addTag("load sumPlanReport step1: load system");
            FundPlanSystem system = dimensionRepository.loadSystem(systemId);
            span.addTag("load sumPlanReport step2: load SumPlanRecord");
            // The header is passed into the record load. Only the first report in the record's
            // list is shown, so that list must hold at least one report.
            FpmOperateResult<SumPlanRecord> sumPlanRecordResult = sumPlanBizService.load(id, system, sumPlanHeader);
            if (!sumPlanRecordResult.isSuccess())
                return FpmOperateResult.error(sumPlanRecordResult.getMessageList());
            SumPlanReport sumPlanReport = sumPlanRecordResult.getData().getSumPlanReportList().get(0);
            span.addTag("load  step3: transfer");
            // Passes the header's page dimension member ids on to the summary report manager along
            // with the cache service.
            IReportDataManagerV2 manager = ReportDataManagerFactoryV2.getSumReportDataManager(system, sumPlanReport, sumPlanHeader.getPageDimMemberIds(), cacheService);
            return FpmOperateResult.success(manager);
        }
    }

    @Override
    public FpmOperateResult<List<Cell>> updateReportData(IReportDataManagerV2 dataManager, CellDataSource cellDataSource, List<CellDataUpdateInfo> updateInfoList) {
        // Applies the edits inside the manager, then returns the manager's list of cells needing
        // update after those edits.
        dataManager.updateCellData(updateInfoList, cellDataSource);
        return FpmOperateResult.success(dataManager.getNeedUpdateValList());
    }


    @Override
    public FpmOperateResult<IReportDataManagerV2> submit(IReportDataManagerV2 manager, CellDataSource dataSource, Long id) {
        // Submit does exactly what save does; no separate submit state is written here.
        return save(manager, dataSource, id);
    }

    @Override
    public FpmOperateResult<IReportDataManagerV2> delete(IReportDataManagerV2 dataManager, CellDataSource dataSource, Long id) {
        FpmOperateResult<ExecBiasAnalys> execBiasAnalysOperateResult = execBiasAnalysisBizService.load(id);
        ExecBiasAnalys oldExecBiasAnalys = execBiasAnalysOperateResult.getData();
        // Picks the report the same way as save. The chosen report is handed to the business
        // service for deletion, and the manager is returned unchanged.
        Report report = EmptyUtil.isEmpty(oldExecBiasAnalys.getReport()) ? oldExecBiasAnalys.getSumPlanReportList().get(0) : oldExecBiasAnalys.getReport();
        execBiasAnalysisBizService.delete(report);
        return FpmOperateResult.success(dataManager);
    }
    @Override
    public FpmOperateResult<ReportCalcModel> loadReportCalcModelByMetricHeader(IReportDataManagerV2 manager, List<Long> pageDimS, CellDataSource dataSource, MetricHeader metricHeader) {
        // System and report id come from the existing manager, so one of the load methods must
        // have built it first.
        FundPlanSystem system = manager.getSystem();
        Long reportId = manager.getReportId();
        FpmOperateResult<Report> reportFpmOperateResult = execBiasAnalysisBizService.loadReport(reportId, system, metricHeader);
        if (!reportFpmOperateResult.isSuccess())
            return FpmOperateResult.error(reportFpmOperateResult.getMessageList());
        Report report = reportFpmOperateResult.getData();
        // The executor fills the fresh ReportModel. Only the first calculation model it produces
        // is used, so at least one is expected.
        IReportDataProcessExecutor reportExecutor = ReportDataProcessExecutorFactory.getExecBiasAnalysisExecutor(system, report, null);
        ReportModel reportModel = new ReportModel();
        reportExecutor.executeAction(reportModel);
        // The new calc model is installed before updateFormulaManager is called, and the value
        // returned is read back from the manager.
        manager.setCurrCalcModel(reportModel.getReportCalcModelList().get(0));
        manager.updateFormulaManager();
        return FpmOperateResult.success(manager.getCurrCalcModel());
    }
}

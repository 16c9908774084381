/*
 * Declares the operations of the execution bias analysis page; every method returns its outcome
 * wrapped in FpmOperateResult, and each loader also takes the page cache service.
 */
package kd.tmc.fpm.business.mvc.service;

import java.util.List;

import kd.tmc.fpm.business.cache.IFpmPageCacheService;
import kd.tmc.fpm.business.cache.data.CellDataSource;
import kd.tmc.fpm.business.domain.model.report.MetricHeader;
import kd.tmc.fpm.business.domain.model.report.ReportCalcModel;
import kd.tmc.fpm.business.domain.model.report.SumPlanHeader;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.spread.datamanager.CellDataUpdateInfo;
import kd.tmc.fpm.business.spread.datamanager.IReportDataManagerV2;
import kd.tmc.fpm.spread.widget.core.Cell;

/**
 * 执行偏差分析页面的服务：加载报表或汇总报表到数据管理，编辑单元格，保存、提交、删除，切换度量，关闭
 */
public interface IExecBiasAnalysisManageService {

    /**
     * Takes the current manager with its cell data source and returns a data manager in the
     * result.
     */
    FpmOperateResult<IReportDataManagerV2> save(IReportDataManagerV2 dataManager, CellDataSource dataSource, Long id);

    FpmOperateResult<Void> closeExecBiasAnalysReport(IReportDataManagerV2 manager);

    /**
     * The two loadReport overloads differ in context: one takes a system id, the other a
     * MetricHeader.
     */
    FpmOperateResult<IReportDataManagerV2> loadReport(Long reportId, Long systemId, IFpmPageCacheService cacheService);

    FpmOperateResult<IReportDataManagerV2> loadReport(Long reportId, IFpmPageCacheService cacheService, MetricHeader metricHeader);

    FpmOperateResult<IReportDataManagerV2> loadSumReport(Long id, Long systemId, SumPlanHeader sumPlanHeader, IFpmPageCacheService cacheService);

    /**
     * Takes the list of update infos and returns a list of cells in the result.
     */
    FpmOperateResult<List<Cell>> updateReportData(IReportDataManagerV2 dataManager, CellDataSource cellDataSource,
            List<CellDataUpdateInfo> updateInfoList);

    FpmOperateResult<IReportDataManagerV2> submit(IReportDataManagerV2 manager, CellDataSource dataSource, Long id);

    FpmOperateResult<IReportDataManagerV2> delete(IReportDataManagerV2 dataManager, CellDataSource dataSource, Long id);

    /**
     * Returns a ReportCalcModel for the given MetricHeader, also taking the manager, the list
     * pageDimS and the cell data source.
     */
    FpmOperateResult<ReportCalcModel> loadReportCalcModelByMetricHeader(IReportDataManagerV2 manager, List<Long> pageDimS,
            CellDataSource dataSource, MetricHeader metricHeader);
}

/*
 * Loads an execution bias analysis together with the report it analyses and attaches the
 * analysis's entry rows to that report as auxiliary rows. It also writes edited auxiliary values
 * back into those entry rows. Both load paths read the analysis with AUX_FIELDS and pass its entry
 * rows through addAuxReportData. saveAuxReportData works the other way, replacing entry rows keyed
 * by report data id. Summary plans are loaded through SumPlanBizServiceImpl. Metric selection
 * works by rewriting the member scope of the template's metric dimension.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.execbiasanalys.ExecBiasAnalys;
import kd.tmc.fpm.business.domain.model.report.MetricHeader;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.SumPlanHeader;
import kd.tmc.fpm.business.domain.model.report.SumPlanReport;
import kd.tmc.fpm.business.domain.model.sumplan.SumPlanRecord;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.dto.ReportNeedPropDTO;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.business.mvc.service.IExecBiasAnalysBizService;
import kd.tmc.fpm.business.mvc.service.ISumPlanBizService;
import kd.tmc.fpm.business.spread.datamanager.ReportDataReceiver;
import kd.tmc.fpm.business.spread.datamanager.ReportDataReceiverFactory;
import kd.tmc.fpm.common.constant.FpmEntityConst;
import kd.tmc.fpm.common.property.ExecBiasAnalysProp;

/**
 * 执行偏差分析（fpm_execbiasanalys）：reportid 指向分析的报表，分录的每行是一条报表数据某辅助资料类型的辅助信息。
 * 加载报表时其辅助信息成为报表的辅助信息行（id 同所属报表数据）。
 */
public class ExecBiasAnalysBizServiceImpl implements IExecBiasAnalysBizService {

    /**
     * Selects the header report id plus the three entry fields, each prefixed with the entry
     * entity name. The load and save paths share this list, so the objects that saveAuxReportData
     * edits contain the entry collection it rewrites.
     */
    private static final String AUX_FIELDS = String.join(",", ExecBiasAnalysProp.HEAD_REPORTID,
            ExecBiasAnalysProp.ENTRY_ENTITY + "." + ExecBiasAnalysProp.ENTRY_AUX_REPORT_DATA_ID,
            ExecBiasAnalysProp.ENTRY_ENTITY + "." + ExecBiasAnalysProp.ENTRY_AUX_BASE_DATA_TYPE,
            ExecBiasAnalysProp.ENTRY_ENTITY + "." + ExecBiasAnalysProp.ENTRY_AUX_CONTENT);

    private final IReportRepository reportRepository = new ReportRepository();

    private final ISumPlanBizService sumPlanBizService = new SumPlanBizServiceImpl();

    /**
     * 分析的报表为汇总报表时放在汇总报表列表中
     */
    @Override
    public FpmOperateResult<ExecBiasAnalys> load(Long frameId) {
        // Here frameId is the analysis id, not a report id as in loadReport. The null check below
        // handles an id with no record.
        DynamicObject analysDy = TmcDataServiceHelper.loadSingle(FpmEntityConst.ENTITY_FPM_EXECBIASANALYS, AUX_FIELDS,
                new QFilter("id", "=", frameId).toArray());
        if (analysDy == null) {
            return FpmOperateResult.error(ResManager.loadKDString("执行偏差分析不存在。", "ExecBiasAnalysBizServiceImpl_0", "tmc-fpm-business"));
        }
        // The analysed report must be loaded before addAuxReportData, because the receiver is
        // created from that report.
        Report report = reportRepository.loadReport(analysDy.getLong(ExecBiasAnalysProp.HEAD_REPORTID));
        addAuxReportData(report, analysDy);
        ExecBiasAnalys execBiasAnalys = new ExecBiasAnalys();
        // Only one of the two slots is filled, so callers must check both the summary report list
        // and the single report.
        if (report instanceof SumPlanReport) {
            execBiasAnalys.getSumPlanReportList().add((SumPlanReport) report);
        } else {
            execBiasAnalys.setReport(report);
        }
        // When the report is not a summary report, the summary report list is left as the new
        // ExecBiasAnalys created it.
        return FpmOperateResult.success(execBiasAnalys);
    }

    /**
     * 辅助信息行写回分析其报表的执行偏差分析：替换这些报表数据的分录行，内容为空的不写
     */
    @Override
    public FpmOperateResult<Void> saveAuxReportData(List<ReportData> list) {
        // Grouping by report id means one query and one save per report. For example, three data
        // items spread over two reports lead to two loads and two saves.
        Map<Long, List<ReportData>> auxDataByReport = list.stream().collect(Collectors.groupingBy(ReportData::getReportId));
        auxDataByReport.forEach((reportId, auxDataList) -> {
            // Every analysis that points at this report is rewritten with the same auxiliary rows,
            // whether there are none, one or several.
            DynamicObject[] analysDys = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_EXECBIASANALYS, AUX_FIELDS,
                    new QFilter(ExecBiasAnalysProp.HEAD_REPORTID, "=", reportId).toArray());
            // Only rows for these report data ids are replaced; rows belonging to other data of
            // the report are kept.
            Set<Long> reportDataIds = auxDataList.stream().map(ReportData::getId).collect(Collectors.toSet());
            for (DynamicObject analysDy : analysDys) {
                DynamicObjectCollection entry = analysDy.getDynamicObjectCollection(ExecBiasAnalysProp.ENTRY_ENTITY);
                // Old rows are removed before new ones are added. This stops a re-save from
                // duplicating rows, and it means a value that is now empty drops its row.
                entry.removeIf(row -> reportDataIds.contains(row.getLong(ExecBiasAnalysProp.ENTRY_AUX_REPORT_DATA_ID)));
                auxDataList.forEach(auxData -> auxData.getAuxiliaryValMap().forEach((auxType, content) -> {
                    // Empty content adds no row. Combined with the removal above, clearing a value
                    // deletes its stored row.
                    if (EmptyUtil.isNotEmpty(content)) {
                        DynamicObject row = entry.addNew();
                        row.set(ExecBiasAnalysProp.ENTRY_AUX_REPORT_DATA_ID, auxData.getId());
                        row.set(ExecBiasAnalysProp.ENTRY_AUX_BASE_DATA_TYPE, auxType);
                        row.set(ExecBiasAnalysProp.ENTRY_AUX_CONTENT, content);
                    }
                }));
            }
            // Each report's analyses are saved in one call, after all of their entries have been
            // rewritten.
            TmcDataServiceHelper.save(analysDys);
        });
        // The same success is returned however many analyses were found, including none.
        return FpmOperateResult.success();
    }

    /**
     * frameId 为报表 id；带上分析该报表的辅助信息，有度量表头时切换到其度量
     */
    @Override
    public FpmOperateResult<Report> loadReport(Long frameId, FundPlanSystem fundPlanSystem, MetricHeader metricHeader) {
        // frameId is the report id here, and the analysis is found through its header report id.
        Report report = reportRepository.loadReport(frameId);
        if (report == null) {
            return FpmOperateResult.error(ResManager.loadKDString("报表不存在。", "ExecBiasAnalysBizServiceImpl_1", "tmc-fpm-business"));
        }
        // A report without an analysis is not an error; it is returned without auxiliary rows.
        DynamicObject analysDy = TmcDataServiceHelper.loadSingle(FpmEntityConst.ENTITY_FPM_EXECBIASANALYS, AUX_FIELDS,
                new QFilter(ExecBiasAnalysProp.HEAD_REPORTID, "=", frameId).toArray());
        if (analysDy != null) {
            addAuxReportData(report, analysDy);
        }
        // Without a metric header, the template's metric scope keeps whatever the repository
        // loaded.
        if (metricHeader != null) {
            transfer(report, metricHeader.getMetricMemberIds());
        }
        return FpmOperateResult.success(report);
    }

    /**
     * Delegates with a null system. The result then depends only on frameId and metricHeader.
     */
    @Override
    public FpmOperateResult<Report> loadReport(Long frameId, MetricHeader metricHeader) {
        return loadReport(frameId, null, metricHeader);
    }

    /**
     * reportId 为汇总计划 id
     */
    @Override
    public FpmOperateResult<SumPlanRecord> loadSumReport(Long reportId, FundPlanSystem fundPlanSystem, SumPlanHeader sumPlanHeader) {
        // Summary reports are found by their sumplan field matching reportId.
        return sumPlanBizService.load(reportId, fundPlanSystem, sumPlanHeader);
    }

    /**
     * 报表（frameId）模板度量维的成员范围
     */
    @Override
    public List<Long> defaultMetricMemberIds(Long frameId) {
        // The template must be requested so that its dimensions and member scopes are filled for
        // the stream below.
        ReportNeedPropDTO needProp = new ReportNeedPropDTO();
        needProp.setNeedTemplate(true);
        // Concatenates the scope of every metric dimension of every loaded report, without
        // removing duplicates. The list is empty when the template has no metric dimension.
        return reportRepository.loadSimpleReport(Collections.singleton(frameId), needProp).stream()
                .flatMap(report -> report.getTemplate().getAllTemplateDim().stream()).filter(dim -> dim.getDimType().isMetric())
                .flatMap(dim -> dim.getMemberScope().stream()).collect(Collectors.toList());
    }

    /**
     * 报表模板度量维的成员范围换成 metricIds（模板没有度量维时不变）
     */
    @Override
    public void transfer(Report report, List<Long> metricIds) {
        // Only the first metric dimension gets the new scope. A template without one is left
        // unchanged.
        report.getTemplate().getAllTemplateDim().stream().filter(dim -> dim.getDimType().isMetric()).findFirst()
                .ifPresent(metricDim -> metricDim.setMemberScope(metricIds));
    }

    @Override
    public FpmOperateResult<Void> delete(Report planReport) {
        // Deletes the report entity row whose id matches planReport's id.
        TmcDataServiceHelper.delete(FpmEntityConst.ENTITY_FPM_REPORT, new QFilter("id", "=", planReport.getId()).toArray());
        return FpmOperateResult.success();
    }

    /**
     * Each entry row is handed to the receiver in collection order as a triple: report data id,
     * auxiliary data type and content. The receiver turns it into an auxiliary row of the matching
     * report data.
     */
    private static void addAuxReportData(Report report, DynamicObject analysDy) {
        ReportDataReceiver receiver = ReportDataReceiverFactory.createReportDataReceiver(report);
        analysDy.getDynamicObjectCollection(ExecBiasAnalysProp.ENTRY_ENTITY).forEach(row -> receiver.receiveAuxiliary(
                row.getLong(ExecBiasAnalysProp.ENTRY_AUX_REPORT_DATA_ID), row.getLong(ExecBiasAnalysProp.ENTRY_AUX_BASE_DATA_TYPE),
                row.getString(ExecBiasAnalysProp.ENTRY_AUX_CONTENT)));
    }
}

/*
 * Loads fund plan reports by id and turns each header row into a Report or SumPlanReport. A full
 * load selects auditor, informant and every entry column and pairs main entry rows with their
 * detail rows; a simple load selects the header, optional auditor and informant, and optionally
 * the template. Templates are fetched in one batch through TemplateRepository and matched to
 * reports by template id.
 */
package kd.tmc.fpm.business.mvc.repository.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportPlanType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.SumPlanReport;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.mvc.converter.ReportPoConverter;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.ITemplateRepository;
import kd.tmc.fpm.business.mvc.repository.dto.ReportNeedPropDTO;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 编制报表数据仓库：表头、主分录 maindimentry 与明细分录 detailentry（以 maindimdataid 关联主分录行）
 */
public class ReportRepository implements IReportRepository {

    /**
     * Columns every load selects; auditor and informant are appended by the callers.
     */
    private static final String HEAD_FIELDS = "id,number,bodysys,reportplantype,template,parenttemplate,billstatus,planstatus,exratetable,exchangeratedate";

    private static final String DATA_FIELDS;

    static {
        // Fixed main entry columns; the dimension columns are added below.
        List<String> mainFields = new ArrayList<>(Stream.of("id", "system", "orgplanamt", "reportplanamt", "planreferenceamt", "planamt", "realamt", "lockamt",
                "offsetamt", "version", "origindatarow", "origindatacol", "effectflag", "maintable", "entryreportperiod", "amountunit", "sourceid_tag",
                "extmem1", "extmem2", "extmem3").collect(Collectors.toList()));
        List<String> detailFields = new ArrayList<>(Stream.of("maindimdataid", "remark").collect(Collectors.toList()));
        // A mapping whose type number is a known DimensionType becomes a main dimension column;
        // any other type becomes a detail dimension column.
        ReportPoConverter.TYPE_MAPPING_MAP.forEach((type, field) -> (DimensionType.getDimsionByNumber(type) == null ? detailFields : mainFields).add(field));
        // Main columns are prefixed with maindimentry and detail columns with detailentry, then
        // all are comma-joined.
        DATA_FIELDS = Stream.concat(mainFields.stream().map(field -> "maindimentry." + field), detailFields.stream().map(field -> "detailentry." + field))
                .collect(Collectors.joining(","));
    }

    private final ITemplateRepository templateRepository = new TemplateRepository();

    @Override
    public Report loadReport(Long reportId) {
        // Delegates to the full load; returns null when nothing loads and the first report
        // otherwise.
        List<Report> reports = loadReport(Collections.singleton(reportId));
        return reports.isEmpty() ? null : reports.get(0);
    }

    @Override
    public List<Report> loadReport(Set<Long> reportIds) {
        return load(reportIds, HEAD_FIELDS + ",auditor,informant," + DATA_FIELDS, true, true);
    }

    @Override
    public List<Report> loadSimpleReport(Set<Long> reportIds, ReportNeedPropDTO needProp) {
        // A simple load never reads entry data, whatever the DTO asks for.
        String selectFields = HEAD_FIELDS + (needProp.isNeedAuditErId() ? ",auditor" : "") + (needProp.isNeedInformantErId() ? ",informant" : "");
        return load(reportIds, selectFields, needProp.isNeedTemplate(), false);
    }

    /**
     * 报表数据按模板维度转换，所以加载报表数据时总是带上模板
     */
    private List<Report> load(Set<Long> reportIds, String selectFields, boolean needTemplate, boolean needData) {
        DynamicObject[] reportDys = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_REPORT, selectFields, new QFilter("id", "in", reportIds).toArray());
        // Distinct template ids, so a template shared by many reports is fetched once; when
        // needTemplate is false no ids are passed.
        List<Long> templateIds = needTemplate ? Stream.of(reportDys).map(reportDy -> reportDy.getLong("template")).distinct().collect(Collectors.toList())
                : Collections.emptyList();
        Map<Long, ReportTemplate> templateMap = templateRepository.loadTemplate(templateIds).stream()
                .collect(Collectors.toMap(ReportTemplate::getId, Function.identity()));
        // A report whose template is not in the map gets a null template.
        return Stream.of(reportDys).map(reportDy -> convert(reportDy, templateMap.get(reportDy.getLong("template")), needData)).collect(Collectors.toList());
    }

    /**
     * 计划类型为汇总计划的报表为汇总报表
     */
    private static Report convert(DynamicObject reportDy, ReportTemplate template, boolean needData) {
        ReportPlanType reportPlanType = ReportPlanType.getByNumber(reportDy.getString("reportplantype"));
        Report report = reportPlanType == ReportPlanType.SUMPLAN ? new SumPlanReport() : new Report();
        report.setReportPlanType(reportPlanType);
        report.setId(reportDy.getLong("id"));
        report.setNumber(reportDy.getString("number"));
        report.setSystemId(reportDy.getLong("bodysys"));
        report.setTemplate(template);
        report.setParentTemplateId(reportDy.getLong("parenttemplate"));
        report.setProcessStatus(BillStatus.getByNumber(reportDy.getString("billstatus")));
        report.setReportStatus(ReportStatus.getByNumber(reportDy.getString("planstatus")));
        report.setExchangeRateTableId(reportDy.getLong("exratetable"));
        report.setExchangeRateDate(reportDy.getDate("exchangeratedate"));
        report.setAuditErId(reportDy.getLong("auditor"));
        report.setInformantErId(reportDy.getLong("informant"));
        if (needData) {
            // Detail rows are keyed by the main row id they point to; if two point at the same
            // main row, the first is kept.
            Map<Long, DynamicObject> detailRowMap = reportDy.getDynamicObjectCollection("detailentry").stream()
                    .collect(Collectors.toMap(row -> row.getLong("maindimdataid"), Function.identity(), (first, second) -> first));
            // Each main row is converted with its matching detail row, or null when none points at
            // it: main rows 101 and 102 with one detail row pointing at 101 give row 102 a null
            // detail.
            report.setReportDataList(reportDy.getDynamicObjectCollection("maindimentry").stream()
                    .map(row -> ReportPoConverter.convertToReportData(row, detailRowMap.get(row.getLong("id")), report.getId(), template))
                    .collect(Collectors.toList()));
        }
        return report;
    }
}

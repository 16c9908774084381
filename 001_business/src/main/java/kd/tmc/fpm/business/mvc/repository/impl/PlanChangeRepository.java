/*
 * Loads plan adjustment bills and, on request, the reports they change together with the changed
 * data rows. The header and adjustment amount entries come from one entity load, the reports come
 * through ReportRepository with templates only, and the change rows come from a separate DataSet
 * query whose rows pair main and detail entries. Report id ties these together: templates, detail
 * dimensions and change rows are all grouped by it before convert assembles each PlanChangeRecord.
 */
package kd.tmc.fpm.business.mvc.repository.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.constant.ReportConstant;
import kd.tmc.fpm.business.domain.enums.AdjustType;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.MemberType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.report.AdjustAmtInfo;
import kd.tmc.fpm.business.domain.model.report.PlanChangeRecord;
import kd.tmc.fpm.business.domain.model.report.PlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.ReportRowData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.converter.control.ReportChangeDataConverter;
import kd.tmc.fpm.business.mvc.repository.IPlanChangeRepository;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.dto.ReportNeedPropDTO;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 计划调整单（fpm_reportplan_adjust）数据仓库：表头、调整金额分录 adjust_entryentity、调整的报表（多选 reports）；
 * 变更数据为主分录 main_entryentity 的行及以 detail_maindimdataid 关联的明细分录 detail_entryentity 的行
 */
public class PlanChangeRepository implements IPlanChangeRepository {

    /**
     * Header columns, the multi-select reports base data id and every adjust_entryentity column
     * that convert reads.
     */
    private static final String HEAD_FIELDS = "id,billno,billstatus,adjusttype,bodysys,pagedimtype1,pagedimtype2,reports.fbasedataid,"
            + "adjust_entryentity.adjust_currency,adjust_entryentity.adjust_custompage1,adjust_entryentity.adjust_custompage2,"
            + "adjust_entryentity.adjust_amtunit,adjust_entryentity.adjust_adjustsumamtin,adjust_entryentity.adjust_adjustsumamtout,"
            + "adjust_entryentity.adjust_adjustsumamtbal";

    /**
     * 表头 id 与 ReportChangeDataConverter 读取的主分录、明细分录列
     */
    private static final String DATA_FIELDS;

    static {
        // The leading plain id is the bill id used to group change rows; the id in the list below
        // becomes main_entryentity.id, which is compared with the detail rows' main id.
        List<String> fields = new ArrayList<>(Collections.singletonList("id"));
        Stream.of("id", "main_originalreportid", "main_originalreportdataid", "main_planamt", "main_originalplanamt", "main_lockamt", "main_realamt",
                "main_currentadjustamt", "main_adjustedplanamt", "main_origindatarow", "main_origindatacol", "main_effectflag", "main_reportperiod",
                "main_maintable", "main_amountunit").forEach(field -> fields.add("main_entryentity." + field));
        // Main-dimension mapping values hold several comma-separated columns and are split; detail
        // mapping values are added as they are, and all pieces end up in one comma-joined string.
        ReportConstant.MAIN_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP.values().forEach(names -> fields.addAll(Arrays.asList(names.split(","))));
        fields.add("detail_entryentity.detail_maindimdataid");
        fields.add("detail_entryentity.detail_remark");
        fields.addAll(ReportConstant.DETAIL_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP.values());
        DATA_FIELDS = String.join(",", fields);
    }

    private final IReportRepository reportRepository = new ReportRepository();

    @Override
    public List<PlanChangeRecord> load(Set<Long> ids, boolean needChangeReport) {
        DynamicObject[] recordDys = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_REPORTPLAN_ADJUST, HEAD_FIELDS,
                new QFilter("id", "in", ids).toArray());
        // With needChangeReport false the map is empty, so convert drops every report and each
        // record gets an empty change report list.
        Map<Long, Report> reportMap = needChangeReport ? loadReportMap(recordDys) : Collections.emptyMap();
        // Change rows are queried only when some report loaded; the template map passed is keyed
        // by report id, not template id, and the detail dimension map keeps that key.
        Map<Long, List<ReportData>> changeDataMap = reportMap.isEmpty() ? Collections.emptyMap()
                : loadChangeData(ids, reportMap.values().stream().collect(Collectors.toMap(Report::getId, Report::getTemplate)));
        return Stream.of(recordDys).map(recordDy -> convert(recordDy, reportMap, changeDataMap)).collect(Collectors.toList());
    }

    /**
     * 调整单调整的报表（表头与模板）
     */
    private Map<Long, Report> loadReportMap(DynamicObject[] recordDys) {
        // Report ids from all bills go into one set, so a report shared by several bills is loaded
        // once.
        Set<Long> reportIds = Stream.of(recordDys).flatMap(recordDy -> recordDy.getDynamicObjectCollection("reports").stream())
                .map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toSet());
        ReportNeedPropDTO needProp = new ReportNeedPropDTO();
        // Only templates are requested, so the reports carry no data rows; the changed rows come
        // from the bill's own entries instead.
        needProp.setNeedTemplate(true);
        return reportRepository.loadSimpleReport(reportIds, needProp).stream().collect(Collectors.toMap(Report::getId, Function.identity()));
    }

    private static PlanChangeRecord convert(DynamicObject recordDy, Map<Long, Report> reportMap, Map<Long, List<ReportData>> changeDataMap) {
        PlanChangeRecord record = new PlanChangeRecord();
        record.setId(recordDy.getLong("id"));
        record.setNumber(recordDy.getString("billno"));
        record.setStatus(BillStatus.getByNumber(recordDy.getString("billstatus")));
        record.setAdjustType(AdjustType.getByNumber(recordDy.getString("adjusttype")));
        record.setSystemId(recordDy.getLong("bodysys"));
        record.setPageDimensionType1(recordDy.getString("pagedimtype1"));
        record.setPageDimensionType2(recordDy.getString("pagedimtype2"));
        // Bills with no matching change rows have no key in the map and get an empty list.
        List<ReportData> changeDataList = changeDataMap.getOrDefault(record.getId(), Collections.emptyList());
        // Reports missing from reportMap are dropped, and each remaining report keeps only the
        // change rows with its own id: a bill listing reports A and B with five change rows, three
        // for A and two for B, yields two change reports holding three and two rows.
        record.setChangeReportList(recordDy.getDynamicObjectCollection("reports").stream().map(row -> reportMap.get(row.getLong("fbasedataid.id")))
                .filter(Objects::nonNull).map(report -> {
                    PlanChangeReport changeReport = new PlanChangeReport();
                    changeReport.setReportId(report.getId());
                    changeReport.setTemplate(report.getTemplate());
                    changeReport.setReportDataList(changeDataList.stream().filter(data -> report.getId().equals(data.getReportId())).collect(Collectors.toList()));
                    return changeReport;
                }).collect(Collectors.toList()));
        record.setAdjustAmtInfoList(recordDy.getDynamicObjectCollection("adjust_entryentity").stream().map(row -> {
            AdjustAmtInfo adjustAmtInfo = new AdjustAmtInfo();
            // The key combines the currency and the two custom page members of the entry row.
            adjustAmtInfo.setCombinationKey(new AdjustAmtInfo.CombinationKey(row.getLong("adjust_currency"), row.getLong("adjust_custompage1"),
                    row.getLong("adjust_custompage2")));
            adjustAmtInfo.setAmountUnit(AmountUnit.getByNumber(row.getString("adjust_amtunit")));
            adjustAmtInfo.setAdjustSumAmtIn(row.getBigDecimal("adjust_adjustsumamtin"));
            adjustAmtInfo.setAdjustSumAmtOut(row.getBigDecimal("adjust_adjustsumamtout"));
            adjustAmtInfo.setAdjustSumAmtBal(row.getBigDecimal("adjust_adjustsumamtbal"));
            return adjustAmtInfo;
        }).collect(Collectors.toList()));
        return record;
    }

    /**
     * 按调整单 id 分组的变更数据：查询给出主分录行与明细分录行的组合，取明细行属于该主分录行的
     */
    private static Map<Long, List<ReportData>> loadChangeData(Set<Long> ids, Map<Long, ReportTemplate> templateMap) {
        // One mutable holder is reused for every row: setRow swaps in the current row before each
        // convert call, while the template and detail dimension maps stay fixed.
        ReportRowData rowData = new ReportRowData();
        rowData.setReportTemplateMap(templateMap);
        rowData.setDetailDimMap(loadDetailDimMap(templateMap));
        ReportChangeDataConverter converter = new ReportChangeDataConverter();
        Map<Long, List<ReportData>> changeDataMap = new HashMap<>();
        // The DataSet is closed by try-with-resources even if a conversion throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(PlanChangeRepository.class.getName(), FpmEntityConst.ENTITY_FPM_REPORTPLAN_ADJUST,
                DATA_FIELDS, new QFilter("id", "in", ids).toArray(), null)) {
            for (Row row : dataSet) {
                Long mainId = row.getLong("main_entryentity.id");
                // Only pairs whose detail row points at the main row are kept; two main rows and
                // two detail rows arrive as four combinations, of which the two matching pairs
                // remain. A main row without any detail row, or a bill without main rows,
                // contributes nothing.
                if (mainId != null && mainId.equals(row.getLong("detail_entryentity.detail_maindimdataid"))) {
                    rowData.setRow(row);
                    // Lists are created lazily per bill id and filled in the order rows arrive.
                    changeDataMap.computeIfAbsent(row.getLong("id"), id -> new ArrayList<>()).add(converter.convert(rowData));
                }
            }
        }
        return changeDataMap;
    }

    /**
     * 各报表模板上明细维的维度：id 与成员类型（fpm_dimension.membertype，MemberType 的名称）
     */
    private static Map<Long, List<Dimension>> loadDetailDimMap(Map<Long, ReportTemplate> templateMap) {
        // Detail dimension ids from all templates are merged so their member types load in one
        // query.
        Set<Long> dimIds = templateMap.values().stream().flatMap(template -> template.getAllTemplateDim().stream())
                .filter(dim -> dim.getDimType() == DimensionType.DETAILDIM).map(TemplateDim::getDimensionId).collect(Collectors.toSet());
        Map<Long, Dimension> dimMap = Stream.of(TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_DIMENSION, "id,membertype",
                new QFilter("id", "in", dimIds).toArray())).map(dimDy -> {
            Dimension dimension = new Dimension();
            dimension.setId(dimDy.getLong("id"));
            // The member type is matched against enum constant names; an unknown or missing value
            // leaves it null.
            dimension.setMemberType(Arrays.stream(MemberType.values()).filter(type -> type.name().equals(dimDy.getString("membertype")))
                    .findFirst().orElse(null));
            return dimension;
        }).collect(Collectors.toMap(Dimension::getId, Function.identity()));
        Map<Long, List<Dimension>> detailDimMap = new HashMap<>();
        // For each report, template dimensions with no entry in dimMap, which holds only detail
        // dimensions, drop out, so each list holds the report's detail dimensions in template
        // order.
        templateMap.forEach((reportId, template) -> detailDimMap.put(reportId, template.getAllTemplateDim().stream()
                .map(dim -> dimMap.get(dim.getDimensionId())).filter(Objects::nonNull).collect(Collectors.toList())));
        return detailDimMap;
    }
}

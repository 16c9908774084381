/*
 * Turns one joined query Row, whose columns are named entity.field for the main and detail
 * entries, into a ReportChangeData. Scalar ids, amounts and flags are read first. The original
 * report id must be set before the dimension steps, because it keys both the template map and the
 * detail dimension map of ReportRowData. Main dimensions are collected next, which also creates
 * the parallel dimension and value lists, and detail dimensions are appended after them. Finally,
 * the collected dimension count is compared with the template's to set the auxiliary-info flag.
 */
package kd.tmc.fpm.business.mvc.converter.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.constant.ReportConstant;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.MemberType;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.report.ReportChangeData;
import kd.tmc.fpm.business.domain.model.report.ReportRowData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;

/**
 * 行数据->报表变更数据
 */
public class ReportChangeDataConverter implements IConverter<ReportChangeData, ReportRowData> {
    @Override
    public ReportChangeData convert(ReportRowData rowData) {

        Row row = rowData.getRow();
        ReportChangeData reportChangeData = new ReportChangeData();

        //主表数据
        reportChangeData.setId(row.getLong(getEntryEntireFieldName("main_entryentity", "id")));
        reportChangeData.setOriginalReportId(row.getLong(getEntryEntireFieldName("main_entryentity", "main_originalreportid")));
        reportChangeData.setReportId(row.getLong(getEntryEntireFieldName("main_entryentity", "main_originalreportid")));
        reportChangeData.setOriginalReportDataId(row.getLong(getEntryEntireFieldName("main_entryentity", "main_originalreportdataid")));

        //维度数据
        fillMainDimensionData(reportChangeData, rowData);
        // fillMainDimensionData, just above, must run before fillDetailDimensionData, because only
        // it creates the lists that the detail step appends to.
        reportChangeData.setPlanAmt(row.getBigDecimal(getEntryEntireFieldName("main_entryentity", "main_planamt")));
        reportChangeData.setOriginalPlanAmt(row.getBigDecimal(getEntryEntireFieldName("main_entryentity", "main_originalplanamt")));

        reportChangeData.setLockAmt(row.getBigDecimal(getEntryEntireFieldName("main_entryentity", "main_lockamt")));

        reportChangeData.setActAmt(row.getBigDecimal(getEntryEntireFieldName("main_entryentity", "main_realamt")));
        reportChangeData.setCurrentAdjustAmt(row.getBigDecimal(getEntryEntireFieldName("main_entryentity", "main_currentadjustamt")));
        reportChangeData.setAdjustedPlanAmt(row.getBigDecimal(getEntryEntireFieldName("main_entryentity", "main_adjustedplanamt")));
        reportChangeData.setRow(row.getInteger(getEntryEntireFieldName("main_entryentity", "main_origindatarow")));
        reportChangeData.setCol(row.getInteger(getEntryEntireFieldName("main_entryentity", "main_origindatacol")));
        reportChangeData.setEffectFlag(row.getBoolean(getEntryEntireFieldName("main_entryentity", "main_effectflag")));

        reportChangeData.setReportPeriodId(row.getLong(getEntryEntireFieldName("main_entryentity", "main_reportperiod")));
        reportChangeData.setMainTable(row.getBoolean(getEntryEntireFieldName("main_entryentity", "main_maintable")));
        // The amount unit is resolved from its stored number string.
        reportChangeData.setAmountUnit(AmountUnit.getByNumber(row.getString(getEntryEntireFieldName("main_entryentity", "main_amountunit"))));
        //附表数据
        reportChangeData.setRemark(row.getString(getEntryEntireFieldName("detail_entryentity", "detail_remark")));
        fillDetailDimensionData(reportChangeData, rowData);

        // 维度数少于模板上维度数(不含计划金额)时标记为辅助信息
        ReportTemplate reportTemplate = rowData.getReportTemplateMap().get(reportChangeData.getOriginalReportId());
        // Plan-amount detail dimensions are left out of the count. Example: a template with six
        // dimensions, one of them plan amount, gives five to compare. A row that collected four
        // dimensions, say because a main field was empty, is marked auxiliary.
        List<TemplateDim> tplDimList = reportTemplate.getAllTemplateDim().stream().filter(item -> item.getDetailDimType() != DetailDimType.PLAN_AMOUNT).collect(Collectors.toList());
        if (reportChangeData.getDimList().size() < tplDimList.size()) {
            reportChangeData.setAuxiliaryInfo(true);
        } else {
            reportChangeData.setAuxiliaryInfo(false);
        }
        return reportChangeData;
    }

    /**
     * 获取实体之间的汇总具体字段名(如main_entryentity.main_origindatarow)
     *
     * @param entryName 实体名称
     * @param fieldName 字段名称
     * @return
     */
    private String getEntryEntireFieldName(String entryName, String fieldName) {
        return String.join(".", entryName, fieldName);
    }

    /**
     * 获取明细维度和展示维度值
     *
     * @param reportChangeData
     */
    private void fillDetailDimensionData(ReportChangeData reportChangeData, ReportRowData rowData) {
        // Each entry of DETAIL_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP pairs a detail type number with
        // its full column name. Only types present on the template are added. Unlike main
        // dimensions, a value is added even when it is null.
        List<TemplateDim> dimList = reportChangeData.getDimList();
        List<Object> dimValueList = reportChangeData.getDimValList();
        List<Dimension> detailDimList = rowData.getDetailDimMap().getOrDefault(reportChangeData.getOriginalReportId(), Collections.emptyList());
        Row row = rowData.getRow();

        ReportTemplate reportTemplate = rowData.getReportTemplateMap().get(reportChangeData.getOriginalReportId());
        for (Map.Entry<String, String> entry : ReportConstant.DETAIL_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP.entrySet()) {
            String detailNumber = entry.getKey();
            String fieldName = entry.getValue();
            Object value = row.get(fieldName);
            List<TemplateDim> allTemplateDim = reportTemplate.getAllTemplateDim();
            Optional<TemplateDim> dimOptional = allTemplateDim.stream().filter(Objects::nonNull)
                    .filter(o -> o.getDimType() == DimensionType.DETAILDIM && o.getDetailDimType().getNumber().equals(detailNumber))
                    .findAny();
            if (!dimOptional.isPresent()) {
                //模板上没有该明细维时跳过
                continue;
            }
            TemplateDim templateDim = dimOptional.get();
            // The template's dimension must appear in this report's detail dimension list,
            // otherwise Optional.get throws NoSuchElementException. Its member type decides how
            // the raw value is typed.
            Dimension dimension = detailDimList.stream().filter(item -> Objects.equals(item.getId(), templateDim.getDimensionId())).findFirst().get();
            MemberType memberType = dimension.getMemberType();
            // Extra-code values are read as text. For a DATE member the text is epoch
            // milliseconds, so "12345" becomes new Date(12345L). For a BASE_DATA member it becomes
            // a Long id. Null or blank values, and other member types, stay as read.
            if (DetailDimType.isExtraCode(detailNumber) && value != null && !StringUtils.isEmpty(value.toString())) {
                if (MemberType.DATE == memberType) {
                    value = new Date(Long.parseLong(value.toString()));
                } else if (MemberType.BASE_DATA == memberType) {
                    value = Long.valueOf(value.toString());
                }
            }
            dimList.add(templateDim);
            dimValueList.add(value);
        }
    }

    /**
     * 填充主要维度及其取值信息
     *
     * @param reportChangeData 变更数据实体
     * @param rowData          单行数据
     */
    private void fillMainDimensionData(ReportChangeData reportChangeData, ReportRowData rowData) {
        //列表初始化
        if (Objects.isNull(reportChangeData.getDimList())) {
            // The lists are created, with capacity 2, only when dimList is null; otherwise the
            // existing lists are appended to.
            reportChangeData.setDimList(newListIfNull(reportChangeData.getDimList()));
            reportChangeData.setDimValList(newListIfNull(reportChangeData.getDimValList()));
        }
        List<TemplateDim> dimList = reportChangeData.getDimList();
        List<Object> dimValueList = reportChangeData.getDimValList();

        Row row = rowData.getRow();
        Long originalReportId = reportChangeData.getOriginalReportId();
        ReportTemplate reportTemplate = rowData.getReportTemplateMap().get(originalReportId);
        // Template main dimensions are grouped by type number so that dealCustomMember can fetch
        // all custom dimensions at once.
        Map<String, List<TemplateDim>> templateMainDimMap = reportTemplate.getAllTemplateDim().stream().filter(item -> item.getDimType() != DimensionType.DETAILDIM)
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(o -> o.getDimType().getNumber()));
        for (Map.Entry<String, String> entry : ReportConstant.MAIN_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP.entrySet()) {
            // Custom dimensions are handled entirely there, because the generic path below maps at
            // most one template dimension per type.
            if (dealCustomMember(row, dimList, templateMainDimMap, dimValueList, reportTemplate, entry)) {
                continue;
            }

            String dimensionNumber = entry.getKey();
            String fieldName = entry.getValue();

            Object value = row.get(fieldName);
            // Empty main values are skipped, which is what can leave a row with fewer dimensions
            // than its template.
            if (EmptyUtil.isEmpty(value)) {
                continue;
            }
            // findAny takes one template dimension of this type; a type absent from the template
            // is skipped.
            Optional<TemplateDim> dimOptional = reportTemplate.getAllTemplateDim().stream().filter(Objects::nonNull)
                    .filter(o -> o.getDimType().getNumber().equals(dimensionNumber))
                    .findAny();
            if (!dimOptional.isPresent()) {
                continue;
            }
            dimList.add(dimOptional.get());
            dimValueList.add(value);
        }
    }

    /**
     * 处理自定义维：每个自定义维字段的取值给模板上尚未加入的第一个自定义维
     *
     * @param row
     * @param dimList
     * @param templateDimMap
     * @param dimValList
     * @return 是否已处理内容
     */
    private static boolean dealCustomMember(Row row, List<TemplateDim> dimList,
                                            Map<String, List<TemplateDim>> templateDimMap, List<Object> dimValList,
                                            ReportTemplate reportTemplate, Map.Entry<String, String> mainDimEntry) {
        // A non-custom entry returns false so that the caller handles it.
        if (!DimensionType.CUSTOM.getNumber().equals(mainDimEntry.getKey())) {
            return false;
        }
        String widgetSignStr = mainDimEntry.getValue();
        // The custom entry's mapped value is a comma-separated list of column names, read in that
        // order.
        String[] widgetSigns = widgetSignStr.split(",");
        List<TemplateDim> templateDimList = templateDimMap.get(mainDimEntry.getKey());
        for (String widgetSign : widgetSigns) {
            Object value = row.get(widgetSign);
            //当报表模板为固定表格时,且为空的自定义维，不进行新增，其他情况均进行新增
            if ((value != null && !value.equals(0L)) || TemplateType.FIXED != reportTemplate.getTemplateType()) {
                if (Objects.isNull(value) || CollectionUtils.isEmpty(templateDimList)) {
                    continue;
                }
                TemplateDim templateDim = null;
                if (!CollectionUtils.isEmpty(templateDimList)) {
                    templateDim = templateDimList.get(0);
                }
                if (templateDim != null) {
                    // The first custom dimension of the template not yet in the list takes this
                    // value. With fields extmem1 and extmem2, template dimensions A and B,
                    // extmem1 = 5 and extmem2 = 6, A gets 5 and B gets 6.
                    for (TemplateDim dim : templateDimList) {
                        if (!dimList.contains(dim)) {
                            dimList.add(dim);
                            dimValList.add(value);
                            break;
                        }
                    }
                }
            }
        }
        // True is returned for the custom entry even when nothing was added, so the caller never
        // runs the generic path for it.
        return true;
    }

    private <T> List<T> newListIfNull(List<T> list) {
        // A non-null list is returned unchanged.
        return Objects.isNull(list) ? new ArrayList<>(2) : list;
    }
}

/*
 * Maps fpm_report entry rows into ReportData objects and keeps, in one shared read-only map, the
 * entry field that stores each dimension type. convertToReportData copies the amount, version and
 * position fields from a main entry row. It then walks the template dimensions in order and fills
 * two parallel lists, dimList and dimValList. Main dimensions are read as member ids through
 * TYPE_MAPPING_MAP, detail dimensions as raw values from the detail row, and custom dimensions
 * from the extmem slots via getCustomDimVal.
 */
package kd.tmc.fpm.business.mvc.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;

/**
 * 报表（fpm_report）持久化对象转换：维度类型、明细维度类型对应的分录字段，分录行->报表数据
 */
public class ReportPoConverter {

    /**
     * 主维度类型编码->主分录(maindimentry)字段，明细维度类型编码->明细分录字段；自定义维写入 extmem1~3，不在其中
     */
    public static final Map<String, String> TYPE_MAPPING_MAP;

    static {
        // Puts 23 pairs: 7 main dimension types, 8 named detail types and EXTRA_1 to EXTRA_8.
        // Insertion order is kept, and the result is wrapped unmodifiable so callers cannot change
        // it.
        Map<String, String> typeMappingMap = new LinkedHashMap<>(32);
        typeMappingMap.put(DimensionType.ORG.getNumber(), "org");
        typeMappingMap.put(DimensionType.SUBJECTS.getNumber(), "subject");
        typeMappingMap.put(DimensionType.CURRENCY.getNumber(), "currency");
        typeMappingMap.put(DimensionType.COMPANY.getNumber(), "company");
        typeMappingMap.put(DimensionType.SETTLEMENT_TYPE.getNumber(), "settletype");
        typeMappingMap.put(DimensionType.PERIOD.getNumber(), "period");
        typeMappingMap.put(DimensionType.METRIC.getNumber(), "metric");
        typeMappingMap.put(DetailDimType.CONNTERPARTY_TYPE.getNumber(), "opusertype");
        typeMappingMap.put(DetailDimType.COUNTERPARTY_NAME.getNumber(), "opusername");
        typeMappingMap.put(DetailDimType.BANK_CATE.getNumber(), "bankcate");
        typeMappingMap.put(DetailDimType.BUSINESS_PARTNER.getNumber(), "businesspartner");
        typeMappingMap.put(DetailDimType.CONTRACT_NO.getNumber(), "contractno");
        typeMappingMap.put(DetailDimType.CONTRACT_NAME.getNumber(), "contractname");
        typeMappingMap.put(DetailDimType.PLAN_DATE.getNumber(), "plandate");
        typeMappingMap.put(DetailDimType.BANK_ACCOUNT.getNumber(), "bankaccount");
        for (int i = 1; i <= 8; i++) {
            // DetailDimType must declare EXTRA_1 through EXTRA_8, because valueOf throws
            // IllegalArgumentException for a missing constant and class initialization then fails.
            typeMappingMap.put(DetailDimType.valueOf("EXTRA_" + i).getNumber(), "detailext" + i);
        }
        TYPE_MAPPING_MAP = Collections.unmodifiableMap(typeMappingMap);
    }

    /**
     * 主分录行（及其明细分录行，可为空）->报表数据；维度按模板维度的顺序，度量维不落库，没有明细行时不含明细维
     */
    public static ReportData convertToReportData(DynamicObject row, DynamicObject detailRow, Long reportId, ReportTemplate template) {
        ReportData reportData = new ReportData();
        reportData.setId(row.getLong("id"));
        reportData.setReportId(reportId);
        reportData.setSystemId(row.getLong("system"));
        reportData.setOriginalPlanAmt(row.getBigDecimal("orgplanamt"));
        reportData.setReportPlanAmt(row.getBigDecimal("reportplanamt"));
        reportData.setPlanReferenceAmt(row.getBigDecimal("planreferenceamt"));
        reportData.setPlanAmt(row.getBigDecimal("planamt"));
        reportData.setActAmt(row.getBigDecimal("realamt"));
        reportData.setLockAmt(row.getBigDecimal("lockamt"));
        reportData.setOffsetAmt(row.getBigDecimal("offsetamt"));
        reportData.setVersion(row.getLong("version"));
        reportData.setRow(row.getInt("origindatarow"));
        reportData.setCol(row.getInt("origindatacol"));
        reportData.setEffectFlag(row.getBoolean("effectflag"));
        reportData.setMainTable(row.getBoolean("maintable"));
        reportData.setReportPeriodId(row.getLong("entryreportperiod"));
        reportData.setAmountUnit(AmountUnit.getByNumber(row.getString("amountunit")));
        List<Long> sourceIdList = getSourceIdList(row);
        // An empty source id list is stored as null rather than as an empty list.
        reportData.setSourceIdList(sourceIdList.isEmpty() ? null : sourceIdList);
        List<TemplateDim> dimList = new ArrayList<>();
        List<Object> dimValList = new ArrayList<>();
        // Counts only custom dimensions, so the third custom dimension in the template gets index
        // 2 and falls back to extmem3.
        int customIndex = 0;
        for (TemplateDim templateDim : template.getAllTemplateDim()) {
            DimensionType dimType = templateDim.getDimType();
            // Metric dimensions never get a value. Detail dimensions are dropped from both lists
            // when there is no detail row, so dimList and dimValList always stay the same length.
            if (dimType.isMetric() || (dimType.isDetailDim() && detailRow == null)) {
                continue;
            }
            dimList.add(templateDim);
            if (dimType.isDetailDim()) {
                // Detail values are taken as stored in the detail row field and are not turned
                // into an id.
                dimValList.add(detailRow.get(TYPE_MAPPING_MAP.get(templateDim.getDetailDimType().getNumber())));
            } else if (dimType.isCustomDim()) {
                dimValList.add(getCustomDimVal(row, templateDim, customIndex++));
            } else {
                // Main dimension values are member ids, and an empty reference becomes null
                // through getMemberId.
                dimValList.add(getMemberId(row, TYPE_MAPPING_MAP.get(dimType.getNumber())));
            }
        }
        reportData.setDimList(dimList);
        reportData.setDimValList(dimValList);
        // Remark is read only from the detail row, so it stays unset when there is none.
        if (detailRow != null) {
            reportData.setRemark(detailRow.getString("remark"));
        }
        return reportData;
    }

    /**
     * 智能取数记录的全部来源 id（sourceid_tag，以逗号分隔）
     */
    public static List<Long> getSourceIdList(DynamicObject row) {
        // Example: " 11, 12,,13 " yields [11, 12, 13], and null yields an empty mutable list. A
        // non-numeric piece makes Long.valueOf throw NumberFormatException.
        String sourceIds = row.getString("sourceid_tag");
        return sourceIds == null ? new ArrayList<>() : Arrays.stream(sourceIds.split(",")).map(String::trim)
                .filter(id -> !id.isEmpty()).map(Long::valueOf).collect(Collectors.toList());
    }

    /**
     * 自定义维取成员范围内的 extmem 槽位，没有时按自定义维的顺序取第 index 个槽位
     */
    private static Long getCustomDimVal(DynamicObject row, TemplateDim templateDim, int index) {
        // All three slots are read first. The first non-null slot whose id lies in the dimension's
        // member scope wins; otherwise the slot at index is used, and index 3 or more gives null.
        // Example: with extmem1=100, extmem2=200, scope {200} and index 0 the result is 200; with
        // scope {300} it is 100.
        List<Long> slotValList = Stream.of("extmem1", "extmem2", "extmem3").map(slot -> getMemberId(row, slot)).collect(Collectors.toList());
        return slotValList.stream().filter(id -> id != null && templateDim.getMemberScope().contains(id)).findFirst()
                .orElse(index < slotValList.size() ? slotValList.get(index) : null);
    }

    private static Long getMemberId(DynamicObject row, String field) {
        // A zero id means the reference field is empty and is returned as null.
        long id = row.getLong(field);
        return id == 0L ? null : id;
    }
}

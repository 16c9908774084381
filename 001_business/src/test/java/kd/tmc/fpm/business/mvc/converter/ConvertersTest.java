/*
 * Tests the converters that move report change and report data models to and from the host's
 * dynamic records. TemplateDim constants with member scope 30 and 31 build the dimension lists.
 * data() fills a model row, rowData() wraps a query row with a template map and a detail-dimension
 * map keyed by REPORT_ID, row() fakes the query Row over a map, and rows() flattens a saved
 * adjustment record back into such maps. The round-trip test writes change data into a record with
 * PlanChangeReportDynamicCollectionConverter and reads it back with ReportChangeDataConverter, so
 * both must agree on entry and field names.
 */
package kd.tmc.fpm.business.mvc.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.MemberType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.report.AdjustAmtInfo;
import kd.tmc.fpm.business.domain.model.report.EntryReportData;
import kd.tmc.fpm.business.domain.model.report.ListPlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.PlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.ReportChangeData;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.ReportRowData;
import kd.tmc.fpm.business.domain.model.sumplan.MainEntryReportData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.converter.control.ReportChangeDataConverter;

class ConvertersTest {

    /**
     * This is the key of the template and detail-dimension maps. A change row carries it as
     * main_originalreportid to find its template.
     */
    private static final long REPORT_ID = 900L;
    private static final TemplateDim ORG = dim(1L, DimensionType.ORG, null);
    private static final TemplateDim SUBJECT = dim(2L, DimensionType.SUBJECTS, null);
    private static final TemplateDim CUSTOM = dim(3L, DimensionType.CUSTOM, null);
    /**
     * This is a detail dimension of kind EXTRA_1. rowData gives it member type DATE, so its stored
     * text is read back as a Date.
     */
    private static final TemplateDim EXTRA = dim(4L, DimensionType.DETAILDIM, DetailDimType.EXTRA_1);
    private static final TemplateDim PLAN_AMOUNT = dim(5L, DimensionType.DETAILDIM, DetailDimType.PLAN_AMOUNT);
    private static final TemplateDim METRIC = dim(6L, DimensionType.METRIC, null);

    private static TemplateDim dim(Long id, DimensionType type, DetailDimType detailType) {
        TemplateDim dim = new TemplateDim();
        dim.setDimensionId(id);
        dim.setDimType(type);
        dim.setDetailDimType(detailType);
        // Every constant gets scope 30 and 31. The main-entry test narrows a second custom
        // dimension to 40.
        dim.setMemberScope(Arrays.asList(30L, 31L));
        return dim;
    }

    private static <T extends ReportData> T data(T data, List<TemplateDim> dims, Object... values) {
        data.setDimList(new ArrayList<>(dims));
        // Values are positional: the i-th value belongs to the i-th dim.
        data.setDimValList(new ArrayList<>(Arrays.asList(values)));
        // The fixed amounts, unit and main-table flag give the converters known values to write
        // and read back.
        data.setPlanAmt(new BigDecimal("100"));
        data.setActAmt(new BigDecimal("7"));
        data.setAmountUnit(AmountUnit.TEN_THOUSAND);
        data.setMainTable(true);
        return data;
    }

    private static ReportRowData rowData(Map<String, Object> values) {
        ReportTemplate template = new ReportTemplate();
        // PLAN_AMOUNT is in the template, yet it is absent from every converted dim list in these
        // tests.
        template.setAllTemplateDim(Arrays.asList(ORG, SUBJECT, CUSTOM, EXTRA, PLAN_AMOUNT));
        Dimension extraDimension = new Dimension();
        extraDimension.setId(EXTRA.getDimensionId());
        extraDimension.setMemberType(MemberType.DATE);
        ReportRowData rowData = new ReportRowData();
        rowData.setRow(row(values));
        rowData.setReportTemplateMap(Collections.singletonMap(REPORT_ID, template));
        // The detail dimension is reached through the report id, just like the template.
        rowData.setDetailDimMap(Collections.singletonMap(REPORT_ID, Collections.singletonList(extraDimension)));
        return rowData;
    }

    /** A query row as the host's data set gives it: "entry.field" columns, "1"/"0" booleans. */
    private static Row row(Map<String, Object> values) {
        return new Row() {
            public Object get(String field) {
                return values.get(field);
            }

            public Long getLong(String field) {
                Object value = values.get(field);
                // A missing field reads as 0, not null.
                return value == null ? 0L : ((Number) value).longValue();
            }

            public BigDecimal getBigDecimal(String field) {
                return (BigDecimal) values.get(field);
            }

            public Integer getInteger(String field) {
                return (Integer) values.get(field);
            }

            public Boolean getBoolean(String field) {
                Object value = values.get(field);
                // Both Boolean true and the text "1" count as true, matching how query rows give
                // booleans.
                return Boolean.TRUE.equals(value) || "1".equals(value);
            }

            public String getString(String field) {
                Object value = values.get(field);
                return value == null ? null : value.toString();
            }
        };
    }

    /** Flattens each main row of a plan-adjustment record with its detail row into a query row. */
    private static List<Map<String, Object>> rows(DynamicObject record) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject main : record.getDynamicObjectCollection("main_entryentity")) {
            Map<String, Object> values = new HashMap<>();
            main.getValues().forEach((k, v) -> values.put("main_entryentity." + k, v));
            // Detail rows join their main row when detail_maindimdataid equals the main row's id.
            // Each joined detail writes the same keys, so with several details the last one wins.
            record.getDynamicObjectCollection("detail_entryentity").stream()
                    .filter(detail -> detail.getLong("detail_maindimdataid") == main.getLong("id"))
                    .forEach(detail -> detail.getValues().forEach((k, v) -> values.put("detail_entryentity." + k, v)));
            rows.add(values);
        }
        return rows;
    }

    @Test
    void changeRowConvertsToReportChangeDataWithMainCustomAndDetailDims() {
        Map<String, Object> values = new HashMap<>();
        values.put("main_entryentity.id", 77L);
        values.put("main_entryentity.main_originalreportid", REPORT_ID);
        values.put("main_entryentity.main_org", 10L);
        values.put("main_entryentity.main_subject", 20L);
        // With one CUSTOM dim in the template, main_extmem2 is expected to feed it.
        values.put("main_entryentity.main_extmem2", 30L);
        values.put("main_entryentity.main_planamt", new BigDecimal("5"));
        // The amount unit travels as its enum number and converts back to AmountUnit.THOUSAND.
        values.put("main_entryentity.main_amountunit", AmountUnit.THOUSAND.getNumber());
        values.put("main_entryentity.main_maintable", "1");
        // detailext1 holds milliseconds as text. EXTRA's DATE member type turns it into new
        // Date(1000L).
        values.put("detail_entryentity.detail_detailext1", "1000");
        values.put("detail_entryentity.detail_remark", "r");

        ReportChangeData data = new ReportChangeDataConverter().convert(rowData(values));

        assertEquals(77L, data.getId());
        assertEquals(REPORT_ID, data.getReportId());
        // The dims come out in template order: org, subject, custom, extra.
        assertEquals(Arrays.asList(ORG, SUBJECT, CUSTOM, EXTRA), data.getDimList());
        assertEquals(Arrays.asList(10L, 20L, 30L, new Date(1000L)), data.getDimValList());
        assertFalse(data.isAuxiliaryInfo());
        assertEquals(AmountUnit.THOUSAND, data.getAmountUnit());
        assertTrue(data.isMainTable());
        assertEquals("r", data.getRemark());

        // Without subject the row is expected to count as auxiliary info, and without a unit the
        // amount unit stays null.
        values.remove("main_entryentity.main_subject");
        values.remove("main_entryentity.main_amountunit");
        ReportChangeData fewerDims = new ReportChangeDataConverter().convert(rowData(values));
        assertTrue(fewerDims.isAuxiliaryInfo());
        assertNull(fewerDims.getAmountUnit());

        // two custom dimensions: extmem1 goes to the first, extmem2 to the second
        ReportRowData twoCustoms = rowData(values);
        // With two custom dims, main_extmem1 is expected to go to the first and main_extmem2 to
        // the second, giving 10, 40, 30.
        twoCustoms.getReportTemplateMap().get(REPORT_ID).setAllTemplateDim(Arrays.asList(ORG, CUSTOM, dim(7L, DimensionType.CUSTOM, null)));
        values.put("main_entryentity.main_extmem1", 40L);
        assertEquals(Arrays.asList(10L, 40L, 30L), new ReportChangeDataConverter().convert(twoCustoms).getDimValList());
    }

    @Test
    void planChangeReportsSyncIntoTheAdjustmentRecordAndReadBack() {
        // kept carries all four dims, and the Date value later round-trips through
        // detail_detailext1.
        ReportChangeData kept = data(new ReportChangeData(), Arrays.asList(ORG, SUBJECT, CUSTOM, EXTRA), 10L, 20L, 30L, new Date(1000L));
        kept.setId(DB.genGlobalLongId());
        kept.setOriginalReportId(REPORT_ID);
        kept.setDirty(true);
        // The aux value keyed 8 is expected in auxentry as aux_content.
        kept.setAuxiliaryValMap(Collections.singletonMap(8L, "note"));
        // removed has only the org dim and no original report id.
        ReportChangeData removed = data(new ReportChangeData(), Collections.singletonList(ORG), 11L);
        removed.setId(DB.genGlobalLongId());
        removed.setDirty(true);
        // A null record id makes the converter build a record without an id, so the test sets one
        // before saving.
        ListPlanChangeReport list = changeList(null, kept, removed);

        DynamicObject record = new PlanChangeReportDynamicCollectionConverter().convert(list);
        record.set("id", DB.genGlobalLongId());
        TmcDataServiceHelper.save(new DynamicObject[]{record});
        assertEquals(2, record.getDynamicObjectCollection("main_entryentity").size());
        assertEquals("note", record.getDynamicObjectCollection("auxentry").get(0).getString("aux_content"));
        DynamicObject adjust = record.getDynamicObjectCollection("adjust_entryentity").get(0);
        assertEquals(AmountUnit.TEN_THOUSAND.getNumber(), adjust.getString("adjust_amtunit"));
        // The adjust entry takes currency 3 from the combination key and its unit from
        // AdjustAmtInfo.
        assertEquals(3L, adjust.get("adjust_currency"));

        // Reads back the first main row with its detail. kept's original report id equals
        // REPORT_ID, so rowData's template applies.
        ReportChangeData read = new ReportChangeDataConverter().convert(rowData(rows(record).get(0)));
        assertEquals(kept.getDimList(), read.getDimList());
        assertEquals(kept.getDimValList(), read.getDimValList());
        assertEquals(kept.getPlanAmt(), read.getPlanAmt());
        assertEquals(AmountUnit.TEN_THOUSAND, read.getAmountUnit());

        // load the saved record: a row no longer sent is pruned, a deleted row goes with its aux rows, a new row gets an id
        ReportChangeData added = data(new ReportChangeData(), Collections.singletonList(ORG), 12L);
        added.setDirty(true);
        ReportChangeData deleted = data(new ReportChangeData(), Collections.singletonList(ORG), 10L);
        // deleted reuses kept's id with the delete flag, so it targets kept's saved main row.
        deleted.setId(kept.getId());
        deleted.setDirty(true);
        deleted.setDelete(true);
        // The saved record's id is passed here, and removed is left out of the sent rows.
        DynamicObject synced = new PlanChangeReportDynamicCollectionConverter().convert(changeList((Long) record.getPkValue(), deleted, added));

        // The new row is expected to receive an id during conversion and to be the only main row
        // left.
        assertNotNull(added.getId());
        assertEquals(Collections.singletonList(added.getId()), Collections.singletonList(
                synced.getDynamicObjectCollection("main_entryentity").get(0).getPkValue()));
        assertEquals(1, synced.getDynamicObjectCollection("detail_entryentity").size());
        assertEquals(12L, synced.getDynamicObjectCollection("main_entryentity").get(0).get("main_org"));
        // kept's note went with its deleted main row, so no aux rows remain.
        assertEquals(0, synced.getDynamicObjectCollection("auxentry").size());
    }

    private static ListPlanChangeReport changeList(Long recordId, ReportData... data) {
        PlanChangeReport report = new PlanChangeReport();
        report.setReportDataList(Arrays.asList(data));
        AdjustAmtInfo adjustAmtInfo = new AdjustAmtInfo();
        // The combination key puts currency 3 first, with the other two parts null.
        adjustAmtInfo.setCombinationKey(new AdjustAmtInfo.CombinationKey(3L, null, null));
        adjustAmtInfo.setAmountUnit(AmountUnit.TEN_THOUSAND);
        ListPlanChangeReport list = new ListPlanChangeReport();
        list.setRecordId(recordId);
        list.setReportList(Collections.singletonList(report));
        list.setAdjustAmtInfoList(Collections.singletonList(adjustAmtInfo));
        return list;
    }

    @Test
    void mainEntryReportDataBecomesNewReportMainEntryRow() {
        TemplateDim otherCustom = dim(7L, DimensionType.CUSTOM, null);
        otherCustom.setMemberScope(Collections.singletonList(40L));
        // The METRIC value 99 is expected not to reach the row, so metric_id stays null.
        MainEntryReportData data = data(new MainEntryReportData(), Arrays.asList(ORG, METRIC, CUSTOM, otherCustom), 10L, 99L, 30L, 40L);
        data.setSystemId(1L);
        List<Long> sourceIds = new ArrayList<>();
        // Six ten-digit ids: sourceid keeps the first four, while sourceid_tag keeps all six, 6 ×
        // 10 digits + 5 commas = 65 characters.
        for (long id = 1000000001L; sourceIds.size() < 6; id++) {
            sourceIds.add(id);
        }
        data.setSourceIdList(sourceIds);

        DynamicObject row = new MainEntryReportDataDynamicConverter().convert(data);

        assertEquals("maindimentry", row.getDataEntityType().getName());
        assertEquals(10L, row.get("org_id"));
        assertNull(row.get("metric_id"));
        // The first custom dim goes to extmem1 and the second to extmem2, as referenced objects
        // with those ids.
        assertEquals(30L, row.getDynamicObject("extmem1").getPkValue());
        assertEquals(40L, row.getDynamicObject("extmem2").getPkValue());
        assertEquals(AmountUnit.TEN_THOUSAND.getNumber(), row.get("amountunit"));
        assertEquals("1", row.get("maintable"));
        assertEquals("1000000001,1000000002,1000000003,1000000004", row.get("sourceid"));
        assertEquals(65, row.getString("sourceid_tag").length());
        // A null input converts to null rather than throwing.
        assertNull(new MainEntryReportDataDynamicConverter().convert(null));
    }

    @Test
    void reportDataFillsMainOrDetailEntryOfGivenRow() {
        ReportData data = data(new ReportData(), Arrays.asList(ORG, SUBJECT, CUSTOM, EXTRA), 10L, 20L, 31L, new Date(1000L));
        data.setId(55L);
        data.setSourceIdList(Collections.singletonList(1L));
        EntryReportData entryReportData = new EntryReportData();
        entryReportData.setReportData(data);
        entryReportData.setSystemId(1L);
        DynamicObject report = TmcDataServiceHelper.newDynamicObject("fpm_report");
        DynamicObject mainRow = report.getDynamicObjectCollection("maindimentry").addNew();
        // A preset extmem1 of 30 shows that conversion overwrites existing main-row fields.
        mainRow.set("extmem1", 30L);

        // The converter fills and returns the row it was built with.
        assertSame(mainRow, new ReportDataDynamicEntryConverter(mainRow).convert(entryReportData));
        assertEquals(1L, mainRow.get("system"));
        assertEquals(20L, mainRow.get("subject"));
        assertEquals(31L, mainRow.getDynamicObject("extmem1").getPkValue());
        assertEquals(Boolean.TRUE, mainRow.get("smartgelflag"));
        // Detail fields stay empty when the target is a main-entry row.
        assertNull(mainRow.get("detailext1"));

        DynamicObject detailRow = report.getDynamicObjectCollection("detailentry").addNew();
        // The same data converted into a detailentry row is expected to write the data id as
        // maindimdataid and the Date as milliseconds in detailext1, leaving main dims such as org
        // empty.
        new ReportDataDynamicEntryConverter(detailRow).convert(entryReportData);
        assertEquals(55L, detailRow.get("maindimdataid"));
        assertEquals(1000L, detailRow.get("detailext1"));
        assertNull(detailRow.get("org"));
    }
}

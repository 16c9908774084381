/*
 * Checks ReportDataBizService: loadReportData filters report rows by paired dimension ids and
 * member ids, period, report status, template type, effect flag and main- or sub-table origin, and
 * getSmartGetSourceIds gathers the source ids of smart-collected rows. PlanSystemFixture supplies
 * the plan system, its dimensions and members, a template and a report. Because the fixture is an
 * instance field, JUnit's default of one instance per test method gives each test its own fixture
 * data. Results come wrapped, and getData gives the list.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.PlanSystemFixture;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportInputType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.SourceIdQueryParam;
import kd.tmc.fpm.business.mvc.repository.impl.DimensionRepository;
import kd.tmc.fpm.business.mvc.service.dto.RDBizLoadDto;

class ReportDataBizServiceTest {

    private final PlanSystemFixture fixture = new PlanSystemFixture();
    private final ReportDataBizService service = new ReportDataBizService();

    @Test
    void loadsTheRowsThatMatchDimensionsPeriodAndStatus() {
        // A new audited, effective report for orgA; the filters below should return exactly one of
        // its rows.
        DynamicObject effective = fixture.report(fixture.orgA, BillStatus.AUDIT, ReportStatus.EFFECTIVE);
        RDBizLoadDto loadDto = new RDBizLoadDto();
        // dimIdList and dimValList pair up by position: the subject dimension goes with subject
        // 101, and the org dimension goes with orgA.
        loadDto.setDimIdList(Arrays.asList(fixture.id(fixture.subjectDim), fixture.id(fixture.orgDim)));
        loadDto.setDimValList(Arrays.asList(fixture.id(fixture.subject101), fixture.id(fixture.orgA)));
        loadDto.setReportPeriodId(fixture.id(fixture.jan));
        loadDto.setReportStatusList(Collections.singletonList(ReportStatus.EFFECTIVE));
        loadDto.setTemplateType(TemplateType.FIXED);
        loadDto.setEffectFlag(true);

        // loadSystem supplies the plan system model that the service uses to read row dimensions.
        List<ReportData> rows = service.loadReportData(loadDto, new DimensionRepository().loadSystem(fixture.id(fixture.system))).getData();
        assertEquals(1, rows.size());
        ReportData row = rows.get(0);
        assertEquals(fixture.id(effective), row.getReportId());
        assertEquals(fixture.id(fixture.jan), row.getDimValByDimType(DimensionType.PERIOD, null));
        // The fixture's Jan and subject 101 cell carries a plan amount of 100.
        assertEquals(100, row.getPlanAmt().intValue());

        // Asking for sub-table rows only finds none, because no sub-table data exists yet; the
        // call also passes a null system here.
        loadDto.setMainTable(false);
        assertTrue(service.loadReportData(loadDto, null).getData().isEmpty());

        // main-table data takes the fixed sub-table rows under a parent subject set to detail input (101, not 102)
        DynamicObject detailInput = fixture.template.getDynamicObjectCollection("accountentry").addNew();
        // Marks subject 101 as detail input in the template's account entries, and the template is
        // saved before the sub report that references it.
        detailInput.set("account", fixture.subject101);
        detailInput.set("inputtype", ReportInputType.DETAIL_INPUT.name());
        TmcDataServiceHelper.save(new DynamicObject[]{fixture.template});
        // A second report becomes the sub report: it points at the template as its parent, and its
        // rows are flagged as non-main-table rows.
        DynamicObject subReport = fixture.report(fixture.orgA, BillStatus.AUDIT, ReportStatus.EFFECTIVE);
        subReport.set("parenttemplate", fixture.template);
        for (DynamicObject subRow : subReport.getDynamicObjectCollection("maindimentry")) {
            subRow.set("maintable", "0");
            // Each row gets a new child subject numbered "1" plus the old number and built from
            // the old subject, so 101 becomes 1101.
            subRow.set("subject", fixture.member(fixture.subjectDim, "1" + subRow.getDynamicObject("subject").getString("number"), subRow.getDynamicObject("subject")));
        }
        TmcDataServiceHelper.save(new DynamicObject[]{subReport});
        // A null main-table flag stops restricting by table, and only the org filter remains, so
        // more rows qualify.
        loadDto.setMainTable(null);
        loadDto.setDimIdList(Collections.singletonList(fixture.id(fixture.orgDim)));
        loadDto.setDimValList(Collections.singletonList(fixture.id(fixture.orgA)));
        rows = service.loadReportData(loadDto, new DimensionRepository().loadSystem(fixture.id(fixture.system))).getData();
        // Three rows come back, and the last one is the sub report row whose subject is 1101,
        // which is the one under detail-input subject 101.
        assertEquals(3, rows.size());
        assertEquals(fixture.id(subReport), rows.get(2).getReportId());
        assertEquals("1101", TmcDataServiceHelper.loadSingle(rows.get(2).getDimValByDimType(DimensionType.SUBJECTS, null), "fpm_member").getString("number"));
    }

    @Test
    void sourceIdsOfSmartCollectedRows() {
        DynamicObject report = fixture.report;
        List<DynamicObject> rows = report.getDynamicObjectCollection("maindimentry");
        // Rows 0 and 1 are flagged as smart-collected with overlapping id lists. Row 2 has a tag
        // but no flag, so its 14 must not appear.
        rows.get(0).set("smartgelflag", true);
        rows.get(0).set("sourceid_tag", "11,12");
        rows.get(1).set("smartgelflag", true);
        rows.get(1).set("sourceid_tag", "12,13");
        rows.get(2).set("sourceid_tag", "14");
        TmcDataServiceHelper.save(new DynamicObject[]{report});
        SourceIdQueryParam param = new SourceIdQueryParam();
        param.setReportId(fixture.id(report));

        // The ids are merged without duplicates in first-seen order: 11,12 then 12,13 gives 11,
        // 12, 13.
        assertEquals(Arrays.asList(11L, 12L, 13L), service.getSmartGetSourceIds(param).getData());
        // Restricting to row 1's id returns only that row's ids.
        param.setReportDataIdList(Collections.singletonList((Long) rows.get(1).getPkValue()));
        assertEquals(Arrays.asList(12L, 13L), service.getSmartGetSourceIds(param).getData());
    }
}

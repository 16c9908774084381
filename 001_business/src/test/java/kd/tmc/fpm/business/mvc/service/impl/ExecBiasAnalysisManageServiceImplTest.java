/*
 * Exercises the execution-bias analysis service on a stored plan system. It covers loading a
 * report into a data manager, editing cells, saving and submitting aux notes, switching the shown
 * metrics, loading a sum report and deleting. The template gets a metric dimension with plan and
 * actual members and a formula making subject 102 equal 101, so edits on 101 flow into 102. Each
 * test loads a manager and passes it back into later calls, with a cell data source built from its
 * current cells, then checks the stored analysis rows.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.PlanSystemFixture;
import kd.tmc.fpm.business.cache.data.CellDataSource;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.report.MetricHeader;
import kd.tmc.fpm.business.domain.model.report.ReportCalcModel;
import kd.tmc.fpm.business.domain.model.report.SumPlanHeader;
import kd.tmc.fpm.business.spread.datamanager.CellDataUpdateInfo;
import kd.tmc.fpm.business.spread.datamanager.IReportDataManagerV2;

class ExecBiasAnalysisManageServiceImplTest {

    private final PlanSystemFixture fixture = new PlanSystemFixture();
    private final DynamicObject metricDim = fixture.dimension(DimensionType.METRIC, "度量");
    private final DynamicObject planAmt = fixture.member(metricDim, "planamt", null);
    private final DynamicObject realAmt = fixture.member(metricDim, "realamt", null);
    private final long systemId = fixture.id(fixture.system);
    private final ExecBiasAnalysisManageServiceImpl service = new ExecBiasAnalysisManageServiceImpl();

    /** The template gets a metric dimension (plan, actual) and subject 102 = [101]. */
    ExecBiasAnalysisManageServiceImplTest() {
        DynamicObject metricRow = fixture.template.getDynamicObjectCollection("dimentry").addNew();
        metricRow.set("dimension", metricDim);
        metricRow.getDynamicObjectCollection("memberscope").addNew().set("fbasedataid", planAmt);
        metricRow.getDynamicObjectCollection("memberscope").addNew().set("fbasedataid", realAmt);
        DynamicObject formulaRow = fixture.template.getDynamicObjectCollection("accountentry").addNew();
        formulaRow.set("account", fixture.subject102);
        formulaRow.set("inputtype", "FORMULA");
        // The formula refers to subject 101 by its id inside brackets.
        formulaRow.set("formula", "[" + fixture.id(fixture.subject101) + "]");
        TmcDataServiceHelper.save(new DynamicObject[]{fixture.template});
    }

    @Test
    void loadsEditsSavesSwitchesMetricsAndDeletesAPlanReportAnalysis() {
        long reportId = fixture.id(fixture.report);
        long analysId = analys(fixture.report);
        // An unknown report id fails rather than returning a manager.
        assertFalse(service.loadReport(-1L, systemId, null).isSuccess());

        // rows Jan-101, Jan-102, Feb-101, Feb-102; columns plan, actual, aux type 7
        IReportDataManagerV2 manager = service.loadReport(reportId, systemId, null).getData();
        // Four rows by three columns give 12 cells. Row 1 shows 100 through its formula, and only
        // row 0 has the stored note old.
        assertEquals(12, manager.getCurrCalcModel().getCellList().size());
        assertEquals("[(0,0)=100, (0,1)=0, (0,2)=old, (1,0)=100, (1,1)=0, (1,2)=null]",
            manager.getCurrCalcModel().getCellList().subList(0, 6).toString());
        // The update returns the edited cells plus formula cell (1,0), recalculated to 150.
        assertEquals("[(0,0)=150, (0,2)=new, (1,0)=150]", service.updateReportData(manager, null,
            Arrays.asList(new CellDataUpdateInfo(0, 0, "150"), new CellDataUpdateInfo(0, 2, "new"))).getData().toString());

        CellDataSource dataSource = new CellDataSource(manager.getCurrCalcModel().getCellList());
        // Save returns the manager it was given. The submitted note new then replaces old in the
        // first stored aux row.
        assertSame(manager, service.save(manager, dataSource, analysId).getData());
        assertTrue(service.submit(manager, dataSource, analysId).isSuccess());
        DynamicObject auxRow = TmcDataServiceHelper.loadSingle(analysId, "fpm_execbiasanalys").getDynamicObjectCollection("entryentity").get(0);
        assertEquals("new", auxRow.getString("aux_content"));

        // Plan comes first among the default metrics, then actual.
        assertEquals(Arrays.asList(fixture.id(planAmt), fixture.id(realAmt)), new ExecBiasAnalysBizServiceImpl().defaultMetricMemberIds(reportId));
        MetricHeader metricHeader = new MetricHeader();
        // Keeping only actual drops the plan column, so the note moves to column 1 and the calc
        // model becomes the manager's current one. A fresh load with this header and no system id
        // has 4 × 2 = 8 cells.
        metricHeader.setMetricMemberIds(Collections.singletonList(fixture.id(realAmt)));
        ReportCalcModel calcModel = service.loadReportCalcModelByMetricHeader(manager, null, dataSource, metricHeader).getData();
        assertSame(calcModel, manager.getCurrCalcModel());
        assertEquals("[(0,0)=0, (0,1)=new, (1,0)=0, (1,1)=null]", calcModel.getCellList().subList(0, 4).toString());
        assertEquals(8, service.loadReport(reportId, null, metricHeader).getData().getCurrCalcModel().getCellList().size());

        assertTrue(service.closeExecBiasAnalysReport(manager).isSuccess());
        // Deleting through the manager also removes the report itself from fpm_report.
        assertTrue(service.delete(manager, dataSource, analysId).isSuccess());
        assertFalse(TmcDataServiceHelper.exists(reportId, "fpm_report"));
    }

    @Test
    void aReportWithNoNotesTakesItsFirstNoteInAnAuxFieldColumnOfItsSystem() {
        // With no notes in the analysis saved here, the system's two aux fields become columns 2
        // and 3 in id order.
        long auxField1 = fixture.id(PlanSystemFixture.save("fpm_auxiliaryfields", "bodysys", fixture.system));
        long auxField2 = fixture.id(PlanSystemFixture.save("fpm_auxiliaryfields", "bodysys", fixture.system));
        long reportId = fixture.id(fixture.report);
        long analysId = fixture.id(PlanSystemFixture.save("fpm_execbiasanalys", "bodysys", fixture.system, "reportid", reportId));

        // columns plan, actual, then the system's two aux fields by id
        IReportDataManagerV2 manager = service.loadReport(reportId, systemId, null).getData();
        assertEquals("[(0,0)=100, (0,1)=0, (0,2)=null, (0,3)=null]", manager.getCurrCalcModel().getCellList().subList(0, 4).toString());
        // Column 3 is the field with the larger id. The one saved row names that id and the
        // report's first data row.
        service.updateReportData(manager, null, Collections.singletonList(new CellDataUpdateInfo(0, 3, "first")));
        service.save(manager, new CellDataSource(manager.getCurrCalcModel().getCellList()), analysId);
        DynamicObjectCollection entry = TmcDataServiceHelper.loadSingle(analysId, "fpm_execbiasanalys").getDynamicObjectCollection("entryentity");
        assertEquals(1, entry.size());
        assertEquals(Arrays.asList(fixture.report.getDynamicObjectCollection("maindimentry").get(0).getPkValue(), Math.max(auxField1, auxField2), "first"),
            Arrays.asList(entry.get(0).get("reportdataid"), entry.get(0).get("aux_bdtype"), entry.get(0).get("aux_content")));
        // Reloading reads the saved note back into the same cell.
        assertEquals("first", service.loadReport(reportId, systemId, null).getData().getCurrCalcModel().getValue(0, 3));
    }

    @Test
    void loadsTheSumReportOfTheSelectedPageMembersAndSavesNothingBack() {
        DynamicObject sumPlan = PlanSystemFixture.save("fpm_plansummary", "bodysys", fixture.system);
        // A report of org A, audited and effective, is turned into a sum report of the new sum
        // plan.
        DynamicObject sumReport = fixture.report(fixture.orgA, BillStatus.AUDIT, ReportStatus.EFFECTIVE);
        sumReport.set("reportplantype", "sumplan");
        sumReport.set("sumplan", sumPlan);
        TmcDataServiceHelper.save(new DynamicObject[]{sumReport});
        SumPlanHeader header = new SumPlanHeader();
        // Only February is picked as a page member, so both loaded rows are February rows.
        header.setPageDimMemberIds(Collections.singletonList(fixture.id(fixture.feb)));
        // An unknown sum plan id fails.
        assertFalse(service.loadSumReport(-1L, systemId, header, null).isSuccess());

        IReportDataManagerV2 manager = service.loadSumReport(fixture.id(sumPlan), systemId, header, null).getData();
        assertEquals(2, manager.getCurrCalcModel().getRowDataList().size());
        assertTrue(manager.getCurrCalcModel().getRowDataList().stream().allMatch(data -> data.getDimValList().contains(fixture.id(fixture.feb))));
        // a sum plan returns before the sheet data is read
        assertSame(manager, service.save(manager, null, analys(sumReport)).getData());
    }

    /** An analysis of the report with aux content "old" (type 7) on its first row. */
    private long analys(DynamicObject report) {
        DynamicObject analys = TmcDataServiceHelper.newDynamicObject("fpm_execbiasanalys");
        analys.set("bodysys", fixture.system);
        analys.set("reportid", report.getPkValue());
        DynamicObject auxRow = analys.getDynamicObjectCollection("entryentity").addNew();
        auxRow.set("reportdataid", report.getDynamicObjectCollection("maindimentry").get(0).getPkValue());
        auxRow.set("aux_bdtype", 7L);
        auxRow.set("aux_content", "old");
        // The id is read from what save returns and cast to Long.
        return (Long) TmcDataServiceHelper.save(new DynamicObject[]{analys})[0].getPkValue();
    }
}

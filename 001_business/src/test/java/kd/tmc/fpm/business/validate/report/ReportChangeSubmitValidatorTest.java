/*
 * Checks ReportChangeSubmitValidator on within-amount adjustment bills. adjustment saves a bill
 * header and then a change record built through PlanChangeReportDynamicCollectionConverter and
 * tied to the header by its id. submit reloads the bill by primary key and validates it. The
 * checks run in order: a bill must have adjusted rows, an adjusted plan amount may not fall below
 * locked plus executed amounts, and the inflow and outflow sums of a project and currency entry
 * must both be zero. Only the first failing check reports.
 */
package kd.tmc.fpm.business.validate.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.PlanSystemFixture;
import kd.tmc.fpm.business.domain.enums.AdjustType;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.report.AdjustAmtInfo;
import kd.tmc.fpm.business.domain.model.report.ListPlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.PlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportChangeData;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.converter.PlanChangeReportDynamicCollectionConverter;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;

class ReportChangeSubmitValidatorTest {

    private final PlanSystemFixture fixture = new PlanSystemFixture();
    /**
     * Project member P1 of a custom dimension, used as the page value of the first adjust entry.
     */
    private final DynamicObject project = fixture.member(fixture.dimension(DimensionType.CUSTOM, "项目"), "P1", null);

    {
        // Locks 30 and executes 50 on the first cell, so any adjusted plan amount for it must be
        // at least 80.
        DynamicObject firstRow = fixture.report.getDynamicObjectCollection("maindimentry").get(0);
        firstRow.set("lockamt", new BigDecimal("30"));
        firstRow.set("realamt", new BigDecimal("50"));
        TmcDataServiceHelper.save(new DynamicObject[]{fixture.report});
    }

    /**
     * A saved within-amount adjustment of the fixture's report: its first cell (Jan, 101: plan 100, 30 locked and
     * 50 executed) set to the adjusted plan amount (no rows when null), one adjust entry of project P1 in CNY and
     * one in CNY without a project for each further inflow sum given.
     */
    private DynamicObject adjustment(String number, String adjustedPlanAmt, String sumIn, String sumOut, String... noPageSumIns) {
        // The header is saved first because its primary key becomes the record id of the change
        // list below.
        DynamicObject header = TmcDataServiceHelper.newDynamicObject("fpm_reportplan_adjust");
        header.set("billno", number);
        header.set("billstatus", BillStatus.STAGE.getNumber());
        header.set("adjusttype", AdjustType.AMOUNT_WITHIN.getNumber());
        header.set("bodysys", fixture.system);
        // The page dimension type is custom, matching the project page value used by the adjust
        // entries.
        header.set("pagedimtype1", DimensionType.CUSTOM.getNumber());
        header.getDynamicObjectCollection("reports").addNew().set("fbasedataid", fixture.report);
        TmcDataServiceHelper.save(new DynamicObject[]{header});

        Report report = new ReportRepository().loadReport(fixture.id(fixture.report));
        ReportData cell = report.getReportDataList().get(0);
        // The change copies the cell. Its id is cleared so that it saves as a new record, and it
        // is linked back to the original report and cell.
        ReportChangeData change = new ReportChangeData(cell);
        change.setId(null);
        change.setOriginalReportId(report.getId());
        change.setOriginalReportDataId(cell.getId());
        change.setAdjustedPlanAmt(adjustedPlanAmt == null ? null : new BigDecimal(adjustedPlanAmt));
        change.setDirty(true);
        PlanChangeReport changeReport = new PlanChangeReport();
        // A null adjusted amount leaves the report without rows, which triggers the first check.
        changeReport.setReportDataList(adjustedPlanAmt == null ? Collections.emptyList() : Collections.singletonList(change));
        List<AdjustAmtInfo> adjustAmtInfoList = new ArrayList<>();
        // The first entry carries the project page. Each extra inflow sum adds an entry with a
        // null page and zero outflow.
        adjustAmtInfoList.add(adjustAmtInfo(fixture.id(project), sumIn, sumOut));
        for (String noPageSumIn : noPageSumIns) {
            adjustAmtInfoList.add(adjustAmtInfo(null, noPageSumIn, "0"));
        }
        ListPlanChangeReport changeList = new ListPlanChangeReport();
        changeList.setRecordId((Long) header.getPkValue());
        changeList.setReportList(Collections.singletonList(changeReport));
        changeList.setAdjustAmtInfoList(adjustAmtInfoList);
        return TmcDataServiceHelper.save(new DynamicObject[]{new PlanChangeReportDynamicCollectionConverter().convert(changeList)})[0];
    }

    private AdjustAmtInfo adjustAmtInfo(Long page, String sumIn, String sumOut) {
        AdjustAmtInfo adjustAmtInfo = new AdjustAmtInfo();
        // The key combines the CNY member id and the page value, and its third part is null.
        adjustAmtInfo.setCombinationKey(new AdjustAmtInfo.CombinationKey(fixture.id(fixture.cny), page, null));
        adjustAmtInfo.setAmountUnit(AmountUnit.ONE);
        adjustAmtInfo.setAdjustSumAmtIn(new BigDecimal(sumIn));
        adjustAmtInfo.setAdjustSumAmtOut(new BigDecimal(sumOut));
        return adjustAmtInfo;
    }

    /** The host's submit operation: hands the saved bill to the validator and reads back its errors. */
    private static List<String> submit(DynamicObject bill) {
        ReportChangeSubmitValidator validator = new ReportChangeSubmitValidator();
        // Reloading by primary key makes the validator see the stored bill.
        validator.validate(new ExtendedDataEntity[]{new ExtendedDataEntity(TmcDataServiceHelper.loadSingle(bill.getPkValue(), "fpm_reportplan_adjust"))});
        return validator.getErrorMessages();
    }

    @Test
    void submitChecksRowsThenAdjustedAmountsThenInAndOutSums() {
        // With no adjusted rows, the bill is rejected and asked for this adjustment's amounts.
        assertEquals(Collections.singletonList("提交失败，请录入本次调整额度后再提交。"), submit(adjustment("ADJ-1", null, "0", "0")));
        // 70 is below 30 + 50 = 80, and the message names the cell by its dimension values. The
        // nonzero inflow of 5 goes unreported because the amount check already failed.
        assertEquals(Collections.singletonList("计划调整单【ADJ-2】中【101/CNY/2026-01/B】调整后的计划金额70小于已锁定与已执行金额之和80。"),
                submit(adjustment("ADJ-2", "70", "5", "0")));
        // 80 equals the floor and passes. The sums then fail: the inflow 12.345 shows as 12.35 and
        // the outflow 0.00 as 0, labelled by page dimension name and currency.
        assertEquals(Collections.singletonList("额度内调剂的校验不通过，请确认计划调整单【ADJ-3】【项目/CNY】下的额度调整信息，确保流入调整总额:12.35、流出调整总额:0 必须为0。"),
                submit(adjustment("ADJ-3", "80", "12.345", "0.00")));
        // 90 clears the floor and both sums are zero, so the bill passes.
        assertEquals(Collections.emptyList(), submit(adjustment("ADJ-4", "90", "0", "0")));
        // once an entry carries a project, the entries without one are not checked
        assertEquals(Collections.emptyList(), submit(adjustment("ADJ-5", "90", "0", "0", "5")));
    }
}

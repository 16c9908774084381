/*
 * Tests the strategy that turns a batch-save request into an existing plan report with updated
 * amounts. JUnit creates a new instance for each test, so every test gets its own
 * PlanSystemFixture. request() names that fixture's system, template, period 2026 and org B, and
 * adds one row that sets Feb/subject/CNY to 250. process() runs a fresh strategy whose getResult()
 * and getReport() the tests read. errorCode() changes one part of a valid request and returns the
 * failure code, so each failing case differs from the good path in only that part.
 */
package kd.tmc.fpm.business.dataproc.save.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.PlanSystemFixture;
import kd.tmc.fpm.business.dataproc.save.domain.FpmResponse;
import kd.tmc.fpm.business.dataproc.save.domain.ReportDataBatchSaveParam;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.FpmErrorCodeEnum;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.report.ReportData;

class ReportDataBatchSaveParamTransferStrategyTest {

    private final PlanSystemFixture fixture = new PlanSystemFixture();

    private ReportDataBatchSaveParam request(String subjectCode) {
        ReportDataBatchSaveParam param = new ReportDataBatchSaveParam();
        param.setSystemCode(fixture.system.getString("number"));
        param.setTemplateCode(fixture.template.getString("number"));
        // Period and org are given by member number and match the fixture's "2026" and "B"
        // members.
        param.setReportPeriodCode("2026");
        param.setReportOrgCode("B");
        // The row map names period, subject and currency only. The org comes from the report org
        // code.
        Map<String, String> codes = new HashMap<>();
        codes.put(DimensionType.PERIOD.getNumber(), "2026-02");
        codes.put(DimensionType.SUBJECTS.getNumber(), subjectCode);
        codes.put(DimensionType.CURRENCY.getNumber(), "CNY");
        ReportDataBatchSaveParam.DataRow row = new ReportDataBatchSaveParam.DataRow();
        row.setMemberNumberMap(codes);
        // 250 replaces the fixture's plan of 100 on the row for Feb and the given subject.
        row.setPlanAmt(new BigDecimal("250"));
        param.setDataList(Collections.singletonList(row));
        return param;
    }

    private ReportDataBatchSaveParamTransferStrategy process(ReportDataBatchSaveParam param) {
        ReportDataBatchSaveParamTransferStrategy strategy = new ReportDataBatchSaveParamTransferStrategy();
        strategy.process(param);
        return strategy;
    }

    private String errorCode(Consumer<ReportDataBatchSaveParam> change) {
        ReportDataBatchSaveParam param = request("102");
        change.accept(param);
        FpmResponse<Void> result = process(param).getResult();
        // The failure is asserted first, so a successful run can never pass as a matching code.
        assertFalse(result.isSuccess());
        return result.getCode();
    }

    @Test
    void goodRequestFillsTheExistingReportFromItsRows() {
        ReportDataBatchSaveParam param = request("102");
        param.setBillStatus(BillStatus.STAGE);
        param.setPlanStatus(ReportStatus.PREPARING);
        ReportDataBatchSaveParamTransferStrategy strategy = process(param);

        assertTrue(strategy.getResult().isSuccess());
        // The strategy is expected to load the fixture's saved report by its id rather than build
        // a new one.
        assertEquals(fixture.id(fixture.report), strategy.getReport().getId());
        for (ReportData data : strategy.getReport().getReportDataList()) {
            // Only the row holding both the Feb and subject 102 ids should change. Jan/101,
            // Jan/102 and Feb/101 keep 100, and Feb/102 becomes 250.
            boolean target = data.getDimValList().contains(fixture.id(fixture.feb)) && data.getDimValList().contains(fixture.id(fixture.subject102));
            assertEquals(target ? 250 : 100, data.getPlanAmt().intValue());
        }
    }

    @Test
    void eachFailedStepAnswersWithItsOwnErrorCode() {
        // The four lookups of system, template, period and org all share REQUEST_PARAM_ERROR.
        String paramError = FpmErrorCodeEnum.REQUEST_PARAM_ERROR.getCode();
        assertEquals(paramError, errorCode(p -> p.setSystemCode("none")));
        assertEquals(paramError, errorCode(p -> p.setTemplateCode("none")));
        assertEquals(paramError, errorCode(p -> p.setReportPeriodCode("1999")));
        assertEquals(paramError, errorCode(p -> p.setReportOrgCode("none")));
        // Org A exists but has no report in the fixture, so the org lookup passes and the report
        // search fails.
        assertEquals(FpmErrorCodeEnum.NON_EXIST_REPORT.getCode(), errorCode(p -> p.setReportOrgCode("A")));
        // Puts 999 under the key "subject"; no member has that number, so NON_EXIST_MEMBER is
        // expected.
        assertEquals(FpmErrorCodeEnum.NON_EXIST_MEMBER.getCode(), errorCode(p -> p.getDataList().get(0).getMemberNumberMap().put("subject", "999")));

        // The fixture's report is STAGE, so requiring AUDIT fails. The message is expected to
        // quote the report number and both status names.
        FpmResponse<Void> billStatus = process(withStatus(BillStatus.AUDIT, null)).getResult();
        assertEquals(FpmErrorCodeEnum.INVALID_BILL_STATUS.getCode(), billStatus.getCode());
        assertEquals("报表【R-B" + fixture.suffix + "】的单据状态为【暂存】，与要求的单据状态【已审核】不符。", billStatus.getMessage());
        // The report is PREPARING, so requiring EFFECTIVE fails on plan status.
        assertEquals(FpmErrorCodeEnum.INVALID_PLAN_STATUS.getCode(), process(withStatus(null, ReportStatus.EFFECTIVE)).getResult().getCode());
    }

    @Test
    void systemCodeMustNameExactlyOneSystem() {
        // A second system saved with the same number makes the code match two systems, which is
        // expected to count as a request error.
        PlanSystemFixture.save("fpm_bodysysmanage", "number", fixture.system.getString("number"));
        assertEquals(FpmErrorCodeEnum.REQUEST_PARAM_ERROR.getCode(), process(request("102")).getResult().getCode());
    }

    @Test
    void onlyAFixedMainTemplateIsAccepted() {
        // Clearing maintable and saving makes the template a non-main one. The message is expected
        // to start with the template number in brackets.
        fixture.template.set("maintable", false);
        TmcDataServiceHelper.save(new DynamicObject[]{fixture.template});
        FpmResponse<Void> result = process(request("102")).getResult();
        assertEquals(FpmErrorCodeEnum.ONLY_MAIN_REPORT.getCode(), result.getCode());
        assertTrue(result.getMessage().startsWith("模板【" + fixture.template.getString("number") + "】"));
    }

    private ReportDataBatchSaveParam withStatus(BillStatus billStatus, ReportStatus planStatus) {
        ReportDataBatchSaveParam param = request("102");
        param.setBillStatus(billStatus);
        param.setPlanStatus(planStatus);
        return param;
    }
}

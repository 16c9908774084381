/*
 * Builds a small fund plan system through TmcDataServiceHelper: dimensions, members, a fixed
 * template with a formula row, a pay-bill match rule, an execute-time configuration and one
 * effective plan report. It then drives the module's services over that data one after another and
 * prints each outcome. Later steps find earlier records by id or by number, so the saves must come
 * before the calls that read them. The plan control steps all work on the first data row of the
 * same report, reloading it after each call to print its lock amount.
 */
package kd.tmc.fpm.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.cache.data.CellDataSource;
import kd.tmc.fpm.business.dataproc.save.domain.ReportDataBatchSaveParam;
import kd.tmc.fpm.business.dataproc.save.impl.ReportDataBatchSaveParamTransferStrategy;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BizProps;
import kd.tmc.fpm.business.domain.model.report.ListPlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.PlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.ReportChangeData;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.converter.PlanChangeReportDynamicCollectionConverter;
import kd.tmc.fpm.business.mvc.repository.impl.DimensionRepository;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.business.mvc.service.dto.RDBizLoadDto;
import kd.tmc.fpm.business.mvc.service.impl.ControlBizService;
import kd.tmc.fpm.business.mvc.service.impl.ExecBiasAnalysisManageServiceImpl;
import kd.tmc.fpm.business.mvc.service.impl.ExecuteTimeServiceImpl;
import kd.tmc.fpm.business.mvc.service.impl.ReportDataBizService;
import kd.tmc.fpm.business.spread.datamanager.CellDataUpdateInfo;
import kd.tmc.fpm.business.spread.datamanager.IReportDataManagerV2;
import kd.tmc.fpm.business.validate.dimension.OrgMemberSaveValidator;
import kd.tmc.fpm.business.validate.report.ReportChangeSubmitValidator;
import kd.tmc.fpm.common.constant.FpmEntityConst;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.helper.ReferenceServiceHelper;
import kd.tmc.fpm.common.result.ReferenceResult;

/**
 * Does the host's part: saves a small fund plan system through the data service, then calls the
 * module's starts on it and prints what they return.
 */
public class Example {

    public static void main(String[] args) {
        // The number FPS-01 is what the batch save later uses as its system code; the template
        // number T-01 and the member numbers HQ and 102 are looked up by code in the same way.
        DynamicObject system = save("fpm_bodysysmanage", "number", "FPS-01", "name", "FPS-01");
        DynamicObject orgDim = save("fpm_dimension", "bodysystem", system, "dimtype", DimsionEnums.ORG.getNumber(), "name", "Org");
        DynamicObject subjectDim = save("fpm_dimension", "bodysystem", system, "dimtype", DimsionEnums.SUBJECT.getNumber());
        DynamicObject periodDim = save("fpm_dimension", "bodysystem", system, "dimtype", DimsionEnums.PERIOD.getNumber());
        DynamicObject currencyDim = save("fpm_dimension", "bodysystem", system, "dimtype", DimsionEnums.CURRENCY.getNumber());
        // Unlike the other four, this dimension is a detail dimension of plan-amount type, and the
        // match rule below ties it to the bill's amount prop.
        DynamicObject amountDim = save("fpm_dimension", "bodysystem", system, "dimtype", "detaildim", "detaildimtype", "planamount");
        DynamicObject hq = save("fpm_member", "bodysystem", system, "dimension", orgDim, "dimtype", DimsionEnums.ORG.getNumber(), "number", "HQ", "name", "HQ");
        DynamicObject subject101 = save("fpm_member", "bodysystem", system, "dimension", subjectDim, "dimtype", DimsionEnums.SUBJECT.getNumber(), "number", "101", "name", "101");
        DynamicObject subject102 = save("fpm_member", "bodysystem", system, "dimension", subjectDim, "dimtype", DimsionEnums.SUBJECT.getNumber(), "number", "102");
        // The year member carries a date range and period type 1; the control-way configuration
        // later uses the same period type, and the bills' business date falls inside this range.
        DynamicObject year = save("fpm_member", "bodysystem", system, "dimension", periodDim, "dimtype", DimsionEnums.PERIOD.getNumber(), "number", "2026",
                "name", "2026", "startdate", java.sql.Date.valueOf("2026-01-01"), "enddate", java.sql.Date.valueOf("2026-12-31"), "periodtype", 1L);
        // The currency member points at a bd_currency record through sourceid, and that record is
        // saved inline so its id exists before the member is saved.
        DynamicObject cny = save("fpm_member", "bodysystem", system, "dimension", currencyDim, "dimtype", DimsionEnums.CURRENCY.getNumber(), "number", "CNY", "name", "CNY",
                "sourceid", save("bd_currency", "number", "CNY").getPkValue());
        DynamicObject template = TmcDataServiceHelper.newDynamicObject("fpm_template");
        template.set("model", system);
        template.set("number", "T-01");
        template.set("templatetype", "FIXED");
        template.set("maintable", true);
        // The four dimension entries set the template's layout: org, subject, period and currency,
        // in that order.
        template.getDynamicObjectCollection("dimentry").addNew().set("dimension", orgDim);
        template.getDynamicObjectCollection("dimentry").addNew().set("dimension", subjectDim);
        template.getDynamicObjectCollection("dimentry").addNew().set("dimension", periodDim);
        template.getDynamicObjectCollection("dimentry").addNew().set("dimension", currencyDim);
        DynamicObject formula = template.getDynamicObjectCollection("accountentry").addNew();
        formula.set("account", subject102);
        formula.set("inputtype", "FORMULA");
        // Subject 102 takes its amount from a formula that names subject 101 by primary key in
        // brackets, so if 101's id is 7 the formula reads "[7]".
        formula.set("formula", "[" + subject101.getPkValue() + "]");
        TmcDataServiceHelper.save(new DynamicObject[]{template});
        // the pay bill's match rule: org, date, subject, currency and amount props by member number
        DynamicObject matchRule = TmcDataServiceHelper.newDynamicObject("fpm_matchrule");
        matchRule.set("bodysys", system);
        matchRule.set("number", "R-01");
        matchRule.set("entitytype", "cas_paybill");
        // Each row pairs a dimension with the pay-bill prop that supplies its member; bill() below
        // builds its props under exactly these names.
        for (Object[] mapping : new Object[][]{{orgDim, "org"}, {periodDim, "bizdate"}, {subjectDim, "subject"}, {currencyDim, "currency"}, {amountDim, "amount"}}) {
            DynamicObject row = matchRule.getDynamicObjectCollection("entryentity").addNew();
            row.set("dimension", mapping[0]);
            row.set("bizprop", mapping[1]);
        }
        TmcDataServiceHelper.save(new DynamicObject[]{matchRule});

        // This single id is reused by every later service call that needs the system.
        List<Long> systemIds = Collections.singletonList((Long) system.getPkValue());
        // Runs the reference lookup twice, first with ids only and then with objects loaded; for
        // each loaded list it prints the size and the metadata name of the first object.
        for (boolean needDetailObj : new boolean[]{false, true}) {
            for (ReferenceResult result : ReferenceServiceHelper.bodySysReference(systemIds, needDetailObj)) {
                System.out.println("bodySysReference(needDetailObj=" + needDetailObj + ") of system " + result.getSourceId());
                System.out.println("  ids:     " + result.getReferenceObjIdMap());
                result.getReferenceObjMap().forEach((entity, objects) -> System.out.println("  objects: " + entity + " x" + objects.size()
                        + " loaded as " + objects.get(0).getDataEntityType().getName()));
            }
        }

        // execute-time configuration: pre-occupy on submit, actual occupation on pay (operation codes may carry a "-n" suffix)
        DynamicObject executeTime = TmcDataServiceHelper.newDynamicObject(FpmEntityConst.ENTITY_FPM_EXECUTETIME);
        executeTime.set("bodysys", system);
        executeTime.set("enable", true);
        DynamicObject preTime = executeTime.getDynamicObjectCollection("entryentity").addNew();
        preTime.set("prebizbill", "cas_paybill");
        // Operation codes are stored wrapped in commas, one list per field, which separates the
        // pre-occupy codes from the cancel codes.
        preTime.set("pretime", ",submit,");
        preTime.set("cancelpretime", ",unsubmit,");
        DynamicObject actTime = executeTime.getDynamicObjectCollection("entryentity_actual").addNew();
        actTime.set("actbizbill", "cas_paybill");
        actTime.set("acttime", ",pay,");
        TmcDataServiceHelper.save(new DynamicObject[]{executeTime});
        ExecuteTimeServiceImpl executeTimeService = new ExecuteTimeServiceImpl();
        // The three operations cover a configured code, a suffixed form of a configured code, and
        // a code that appears in no entry.
        for (String operation : new String[]{"submit", "pay-1", "audit"}) {
            for (PlanExecuteOpType opType : new PlanExecuteOpType[]{PlanExecuteOpType.PRE_OCCUPY_WRITE, PlanExecuteOpType.WRITE}) {
                System.out.println("hasConfig(cas_paybill, " + operation + ", " + opType + ") = "
                        + executeTimeService.hasConfig(systemIds.get(0), operation, "cas_paybill", opType).item1);
            }
        }

        // HQ's plan report for 2026 (plan 100 per subject), then a batch-save request and a report-data query
        DynamicObject report = TmcDataServiceHelper.newDynamicObject("fpm_report");
        report.set("bodysys", system);
        report.set("template", template);
        report.set("reportperiod", year);
        report.set("reportorg", hq);
        // The report is saved as effective, which is the status the report-data query below
        // filters on.
        report.set("planstatus", ReportStatus.EFFECTIVE.getNumber());
        for (DynamicObject subject : new DynamicObject[]{subject101, subject102}) {
            DynamicObject row = report.getDynamicObjectCollection("maindimentry").addNew();
            row.set("system", system);
            row.set("org", hq);
            row.set("subject", subject);
            row.set("period", year);
            row.set("currency", cny);
            row.set("effectflag", true);
            // Both rows start with a plan of 100 and a lock of 30, the figures the adjustment and
            // control steps are set against.
            row.set("planamt", 100);
            row.set("lockamt", 30);
            row.set("maintable", "1");
        }
        TmcDataServiceHelper.save(new DynamicObject[]{report});
        // The batch save finds its report by codes rather than ids, so system, template, period
        // and org numbers must match records saved above.
        ReportDataBatchSaveParam saveParam = new ReportDataBatchSaveParam();
        saveParam.setSystemCode("FPS-01");
        saveParam.setTemplateCode("T-01");
        saveParam.setReportPeriodCode("2026");
        saveParam.setReportOrgCode("HQ");
        ReportDataBatchSaveParam.DataRow dataRow = new ReportDataBatchSaveParam.DataRow();
        // A data row names its cell by member numbers keyed by dimension type; here only the
        // subject 102 is given, with a new plan of 80.
        dataRow.setMemberNumberMap(Collections.singletonMap(DimsionEnums.SUBJECT.getNumber(), "102"));
        dataRow.setPlanAmt(new BigDecimal("80"));
        saveParam.setDataList(Collections.singletonList(dataRow));
        ReportDataBatchSaveParamTransferStrategy transferStrategy = new ReportDataBatchSaveParamTransferStrategy();
        // process does the work and stores its outcome, and getResult and getReport read that
        // outcome afterwards.
        transferStrategy.process(saveParam);
        System.out.println("batch save: success=" + transferStrategy.getResult().isSuccess() + ", plan amounts "
                + transferStrategy.getReport().getReportDataList().stream().map(ReportData::getPlanAmt).collect(Collectors.toList()));
        // The same request and strategy object are reused with an org code that no member has, so
        // the second print shows a failure code and message.
        saveParam.setReportOrgCode("XX");
        transferStrategy.process(saveParam);
        System.out.println("batch save with org XX: " + transferStrategy.getResult().getCode() + " " + transferStrategy.getResult().getMessage());

        RDBizLoadDto loadDto = new RDBizLoadDto();
        // Dimension ids and member values are parallel lists, so index 0 pairs the subject
        // dimension with member 101.
        loadDto.setDimIdList(Collections.singletonList((Long) subjectDim.getPkValue()));
        loadDto.setDimValList(Collections.singletonList(subject101.getPkValue()));
        loadDto.setReportStatusList(Collections.singletonList(ReportStatus.EFFECTIVE));
        // loadSystem loads the system model that the query runs against; getData takes the
        // matching rows out of the operation result.
        List<ReportData> reportDataList = new ReportDataBizService().loadReportData(loadDto, new DimensionRepository().loadSystem((Long) system.getPkValue())).getData();
        System.out.println("report data of subject 101 in effective reports: " + reportDataList.size() + " row(s), plan "
                + reportDataList.get(0).getPlanAmt());

        // the host's save operation on a new org member under HQ, whose plan report uses it
        DynamicObject branch = TmcDataServiceHelper.newDynamicObject("fpm_member");
        branch.set("dimension", orgDim);
        branch.set("parent", hq);
        OrgMemberSaveValidator memberSaveValidator = new OrgMemberSaveValidator();
        // The validator takes the entity wrapped in an ExtendedDataEntity and collects messages
        // rather than throwing, which getErrorMessages then returns.
        memberSaveValidator.validate(new ExtendedDataEntity[]{new ExtendedDataEntity(branch)});
        System.out.println("save a member under HQ: " + memberSaveValidator.getErrorMessages());

        // a saved plan adjustment cutting HQ's 101 from 100 to 20 while 30 is locked, then the host's submit operation on it
        DynamicObject adjustment = TmcDataServiceHelper.newDynamicObject(FpmEntityConst.ENTITY_FPM_REPORTPLAN_ADJUST);
        adjustment.set("billno", "ADJ-01");
        // The bill is saved with BillStatus.STAGE, the status the submit validator is run against
        // below.
        adjustment.set("billstatus", BillStatus.STAGE.getNumber());
        adjustment.set("bodysys", system);
        adjustment.getDynamicObjectCollection("reports").addNew().set("fbasedataid", report);
        // The cell adjusted is the first data row of the reloaded report.
        ReportData cell = new ReportRepository().loadReport((Long) report.getPkValue()).getReportDataList().get(0);
        ReportChangeData change = new ReportChangeData(cell);
        // A null id makes this a new change row, while the original report id and data id tie it
        // back to the cell it adjusts.
        change.setId(null);
        change.setOriginalReportId(cell.getReportId());
        change.setOriginalReportDataId(cell.getId());
        change.setAdjustedPlanAmt(new BigDecimal("20"));
        change.setDirty(true);
        PlanChangeReport changeReport = new PlanChangeReport();
        changeReport.setReportDataList(Collections.singletonList(change));
        ListPlanChangeReport changeList = new ListPlanChangeReport();
        // The adjustment bill has to be saved first, because its primary key becomes the change
        // list's record id.
        changeList.setRecordId((Long) TmcDataServiceHelper.save(new DynamicObject[]{adjustment})[0].getPkValue());
        changeList.setReportList(Collections.singletonList(changeReport));
        // The converter turns the change list into one DynamicObject, which is saved separately
        // from the adjustment bill.
        TmcDataServiceHelper.save(new DynamicObject[]{new PlanChangeReportDynamicCollectionConverter().convert(changeList)});
        ReportChangeSubmitValidator submitValidator = new ReportChangeSubmitValidator();
        submitValidator.validate(new ExtendedDataEntity[]{new ExtendedDataEntity(
                TmcDataServiceHelper.loadSingle(changeList.getRecordId(), FpmEntityConst.ENTITY_FPM_REPORTPLAN_ADJUST))});
        System.out.println("submit the adjustment: " + submitValidator.getErrorMessages());

        // an execution-bias analysis of HQ's report (subject 102 = [101]) with a column for the system's aux field: load it,
        // edit subject 101's plan amount, then note subject 101 in the aux field column, save and reload
        save("fpm_auxiliaryfields", "bodysys", system);
        ExecBiasAnalysisManageServiceImpl analysisService = new ExecBiasAnalysisManageServiceImpl();
        // The loaded manager holds the current calculation model, whose cells are addressed by row
        // and column.
        IReportDataManagerV2 manager = analysisService.loadReport((Long) report.getPkValue(), systemIds.get(0), null).getData();
        System.out.println("analysis cells (row,column)=value: " + manager.getCurrCalcModel().getCellList());
        // The edit is passed as a list of updates, and the call returns the cells that the edit
        // changed.
        System.out.println("cells changed by editing (0,0) to 120: " + analysisService.updateReportData(manager, null,
                Collections.singletonList(new CellDataUpdateInfo(0, 0, new BigDecimal("120")))).getData());
        // Column 1 is the aux field column, so this update stores text rather than an amount.
        analysisService.updateReportData(manager, null, Collections.singletonList(new CellDataUpdateInfo(0, 1, "note")));
        // The save needs a CellDataSource over the current cells and the id of a
        // fpm_execbiasanalys record, which is saved inline for this call.
        analysisService.save(manager, new CellDataSource(manager.getCurrCalcModel().getCellList()), (Long) save("fpm_execbiasanalys", "reportid", report.getPkValue()).getPkValue());
        // The report is loaded afresh here, so the printed value at row 0, column 1 shows whether
        // the note was saved.
        System.out.println("aux note after save and reload: " + analysisService.loadReport((Long) report.getPkValue(), systemIds.get(0), null).getData().getCurrCalcModel().getValue(0, 1));

        // plan control under a rigid strategy: two pay bills of HQ submitted for subject 101 (plan 100, 30 locked), then the first withdrawn
        save("fpm_controlwayconfig", "bodysys", system, "periodtype", 1L, "controlway", "A");
        ControlBizService controlService = new ControlBizService();
        // With 30 already locked out of a plan of 100, PAY-1's 50 would bring the lock to 80, and
        // PAY-2's 80 on top of that would bring it to 160, above the plan.
        for (BillBizInfo bill : new BillBizInfo[]{bill(1L, "50"), bill(2L, "80")}) {
            // Each bill is controlled in its own call with fail-over off, so the two results are
            // printed separately.
            FpmOperateResult<ControlResult> result = controlService.control("cas_paybill", PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", Collections.singletonList(bill), false);
            // On failure the messages come from the control result's map of errors by id.
            System.out.println("pre-occupy " + bill.getBillNo() + ": success=" + result.isSuccess() + (result.isSuccess() ? "" : " " + result.getData().getErrIdMsgInfo().values())
                    + ", locked " + new ReportRepository().loadReport((Long) report.getPkValue()).getReportDataList().get(0).getLockAmt());
        }
        // The withdrawal sends a fresh BillBizInfo with PAY-1's id and amount under "unsubmit",
        // the same code as the cancel entry of the execute-time configuration.
        controlService.control("cas_paybill", PlanExecuteOpType.PRE_OCCUPY_DELETE, "unsubmit", Collections.singletonList(bill(1L, "50")), false);
        System.out.println("after withdrawing PAY-1, locked " + new ReportRepository().loadReport((Long) report.getPkValue()).getReportDataList().get(0).getLockAmt());

        // fail-over: PAY-4's org is unknown, so only PAY-4 fails (a failure record) and PAY-3 is pre-occupied
        BillBizInfo unknownOrg = bill(4L, "10");
        // Props are added in bill()'s order, so index 0 is the org prop, and NOWHERE matches no
        // org member.
        unknownOrg.getBizProps().get(0).setValue("NOWHERE");
        controlService.control("cas_paybill", PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", java.util.Arrays.asList(bill(3L, "10"), unknownOrg), true);
        System.out.println("fail-over run of PAY-3 and PAY-4, locked " + new ReportRepository().loadReport((Long) report.getPkValue()).getReportDataList().get(0).getLockAmt()
                + ", PAY-4: " + TmcDataServiceHelper.load("fpm_executeplan", "errreason", new kd.bos.orm.query.QFilter("billid", "=", 4L).toArray())[0].getString("errreason"));
    }

    /** A pay bill of HQ for subject 101 in CNY, dated in 2026. */
    private static BillBizInfo bill(long billId, String amount) {
        // Builds the bill's props in a fixed order under the same names as the match rule's
        // bizprop values, so the service can map each prop to its dimension.
        BillBizInfo bill = new BillBizInfo();
        bill.setEntityType("cas_paybill");
        bill.setBillId(billId);
        bill.setBillNo("PAY-" + billId);
        bill.setBizProps(new ArrayList<>());
        // The org, subject and currency values are member numbers saved above, and the business
        // date falls inside the year member's range.
        Object[][] props = {{"org", "HQ"}, {"bizdate", java.sql.Date.valueOf("2026-03-15")}, {"subject", "101"}, {"currency", "CNY"}, {"amount", new BigDecimal(amount)}};
        for (Object[] prop : props) {
            BizProps bizProp = new BizProps();
            bizProp.setBizProp((String) prop[0]);
            bizProp.setValue(prop[1]);
            bill.getBizProps().add(bizProp);
        }
        return bill;
    }

    /**
     * Same pairwise setter as in the tests, but it returns the saved object itself, so the result
     * can be set as a reference on later records; the arguments must come in pairs.
     */
    private static DynamicObject save(String entityNumber, Object... keyValues) {
        DynamicObject object = TmcDataServiceHelper.newDynamicObject(entityNumber);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        // Returns the first object of the save result, whose primary key the later getPkValue
        // calls read.
        return TmcDataServiceHelper.save(new DynamicObject[]{object})[0];
    }
}

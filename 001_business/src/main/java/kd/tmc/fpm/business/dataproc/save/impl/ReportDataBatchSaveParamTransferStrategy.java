/*
 * Resolves a batch-save request's system, template, period and org codes into loaded domain
 * objects, checks them, and then converts the request data into the matching report. process runs
 * these steps in a fixed order, and each step stores what it loads into a field that later steps
 * read: the system, then the template, then the report. The first failing step leaves an error in
 * result and stops the run. After the call, callers read getResult, getReport and
 * getFundPlanSystem.
 */
package kd.tmc.fpm.business.dataproc.save.impl;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.dataproc.exception.FpmRequestException;
import kd.tmc.fpm.business.dataproc.save.domain.FpmResponse;
import kd.tmc.fpm.business.dataproc.save.domain.ReportDataBatchSaveParam;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.FpmErrorCodeEnum;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.mvc.converter.TemplatePOConverter;
import kd.tmc.fpm.business.mvc.converter.utils.ConverterUtils;
import kd.tmc.fpm.business.mvc.repository.IDimensionRepository;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.servicefactory.FpmServiceFactory;
import kd.tmc.fpm.business.utils.FpmDataServiceHelper;

/**
 * The fields are filled step by step by process, so an instance keeps the outcome of its most
 * recent call.
 */
public class ReportDataBatchSaveParamTransferStrategy {

    private final IDimensionRepository dimensionRepository;
    private final IReportRepository reportRepository;

    /**
     * This is null until process runs. Every exit path of process sets it to an error or to
     * success.
     */
    private FpmResponse<Void> result;
    private FundPlanSystem fundPlanSystem;
    private ReportTemplate reportTemplate;
    private Report report;

    public ReportDataBatchSaveParamTransferStrategy() {
        this.dimensionRepository = FpmServiceFactory.getBizService(IDimensionRepository.class);
        this.reportRepository = FpmServiceFactory.getBizService(IReportRepository.class);
    }

    public void process(ReportDataBatchSaveParam saveParam) {
        // A system code that matches no system, or more than one, ends here with the generic
        // request-parameter error.
        if (!setFundPlanSystem(saveParam.getSystemCode())) {
            result = FpmResponse.error(FpmErrorCodeEnum.REQUEST_PARAM_ERROR);
            return;
        }
        // The template step sets its own, more specific error, so this line only returns.
        if (!setAndValidateReportTemplate(fundPlanSystem.getId(), saveParam.getTemplateCode())) {
            return;
        }
        // The period code is matched against member numbers of the system's main period dimension.
        // findAny means that if several members share a number, any one of them may be picked.
        Optional<DimMember> reportPeriodOp = fundPlanSystem.getMainDimensionByDimType(DimensionType.PERIOD).getAllDimMemberList().stream()
            .filter(dimMember -> Objects.equals(dimMember.getNumber(), saveParam.getReportPeriodCode())).findAny();
        if (!reportPeriodOp.isPresent()) {
            result = FpmResponse.error(FpmErrorCodeEnum.REQUEST_PARAM_ERROR);
            return;
        }
        Long reportPeriodId = reportPeriodOp.get().getId();
        // The org is resolved the same way as the period. Its id is used both for the report
        // lookup and as an argument to the converter below.
        Optional<DimMember> reportOrgOp = fundPlanSystem.getMainDimensionByDimType(DimensionType.ORG).getAllDimMemberList().stream()
            .filter(dimMember -> Objects.equals(dimMember.getNumber(), saveParam.getReportOrgCode())).findAny();
        if (!reportOrgOp.isPresent()) {
            result = FpmResponse.error(FpmErrorCodeEnum.REQUEST_PARAM_ERROR);
            return;
        }
        Long reportOrgId = reportOrgOp.get().getId();

        // setReport sets no result itself, so a missing report for this system, template, period
        // and org is reported here as NON_EXIST_REPORT.
        if (!setReport(fundPlanSystem.getId(), reportTemplate.getId(), reportPeriodId, reportOrgId)) {
            result = FpmResponse.error(FpmErrorCodeEnum.NON_EXIST_REPORT);
            return;
        }
        // Both status checks read the loaded report, so they must come after setReport. The bill
        // check runs first, and if it fails the plan check is skipped.
        if (!validateReportBillStatusIfNeed(saveParam) || !validateReportPlanStatusIfNeed(saveParam)) {
            return;
        }
        try {
            // The request is converted into the loaded report with the system and org id as extra
            // arguments. Only FpmRequestException becomes an error response with its code and
            // message; other exceptions propagate.
            ConverterUtils.convertWithArgs(Report.class, saveParam, report, fundPlanSystem, reportOrgId);
        } catch (FpmRequestException e) {
            result = FpmResponse.error(e.getErrorCodeEnum().getCode(), e.getErrorMeg());
            return;
        }
        result = FpmResponse.success(null);
    }

    public FpmResponse<Void> getResult() {
        return result;
    }

    /**
     * On a fresh instance this is null if process stopped before the report lookup succeeded.
     */
    public Report getReport() {
        return report;
    }

    public FundPlanSystem getFundPlanSystem() {
        return fundPlanSystem;
    }

    /**
     * This loads only ids from fpm_bodysysmanage by number and requires exactly one match. The
     * full system is then loaded through the dimension repository.
     */
    private boolean setFundPlanSystem(String systemCode) {
        // 按systemCode只能查询出一个方案体系
        QFilter qFilter = new QFilter("number", "=", systemCode);
        DynamicObject[] systemDyArr = TmcDataServiceHelper.load("fpm_bodysysmanage", "id", qFilter.toArray());
        if (EmptyUtil.isEmpty(systemDyArr) || systemDyArr.length > 1) {
            return false;
        }
        this.fundPlanSystem = dimensionRepository.loadSystem(systemDyArr[0].getLong("id"));
        return true;
    }

    /**
     * The template is looked up by number within the given system (model), and it must be a main
     * table of FIXED type. When that check fails, reportTemplate has already been replaced, and
     * the error carries the template code as its message argument.
     */
    private boolean setAndValidateReportTemplate(Long systemId, String templateCode) {
        // 按templateCode和systemId只能查询出一个报表模板
        QFilter qFilter = new QFilter("number", "=", templateCode).and("model", "=", systemId);
        DynamicObject template = FpmDataServiceHelper.loadSingle("fpm_template", new QFilter[]{qFilter});
        if (EmptyUtil.isEmpty(template)) {
            result = FpmResponse.error(FpmErrorCodeEnum.REQUEST_PARAM_ERROR);
            return false;
        }
        this.reportTemplate = TemplatePOConverter.convertToTemplate(template);
        if (!this.reportTemplate.isMainTable() || this.reportTemplate.getTemplateType() != TemplateType.FIXED) {
            result = FpmResponse.error(FpmErrorCodeEnum.ONLY_MAIN_REPORT.getCode(), FpmErrorCodeEnum.ONLY_MAIN_REPORT.getMessage(), templateCode);
            return false;
        }
        return true;
    }

    /**
     * The lookup matches system, template, period and org together. Only the id is read here; the
     * full report comes from the report repository.
     */
    private boolean setReport(Long systemId, Long templateId, Long reportPeriodId, Long reportOrgId) {
        QFilter qFilter = new QFilter("bodysys", "=", systemId);
        qFilter.and("template", "=", templateId);
        qFilter.and("reportperiod", "=", reportPeriodId);
        qFilter.and("reportorg", "=", reportOrgId);

        DynamicObject reportDy = TmcDataServiceHelper.loadSingle("fpm_report", "id", new QFilter[]{qFilter});
        if (EmptyUtil.isEmpty(reportDy)) {
            return false;
        }

        long reportId = reportDy.getLong("id");
        this.report = reportRepository.loadReport(reportId);
        return true;
    }

    /**
     * An empty requested bill status skips the check. Otherwise the report's process status must
     * be the same object (==) as the requested one. For example, a report in one status with a
     * different status requested fails, and the error lists the report number, the current status
     * name and the requested status name.
     */
    private boolean validateReportBillStatusIfNeed(ReportDataBatchSaveParam saveParam) {
        final boolean validateResult = EmptyUtil.isEmpty(saveParam.getBillStatus()) || (this.report.getProcessStatus() == saveParam.getBillStatus());
        if (!validateResult) {
            result = FpmResponse.error(FpmErrorCodeEnum.INVALID_BILL_STATUS.getCode(),
                FpmErrorCodeEnum.INVALID_BILL_STATUS.getMessage(), report.getNumber(), report.getProcessStatus().getName(), saveParam.getBillStatus().getName());
            return false;
        }
        return true;
    }

    /**
     * This mirrors the bill check but compares the report's reportStatus with the requested plan
     * status. An empty plan status skips it.
     */
    private boolean validateReportPlanStatusIfNeed(ReportDataBatchSaveParam saveParam) {
        final boolean validateResult = EmptyUtil.isEmpty(saveParam.getPlanStatus()) || (this.report.getReportStatus() == saveParam.getPlanStatus());
        if (!validateResult) {
            result = FpmResponse.error(FpmErrorCodeEnum.INVALID_PLAN_STATUS.getCode(),
                FpmErrorCodeEnum.INVALID_PLAN_STATUS.getMessage(), report.getNumber(), report.getReportStatus().getName(), saveParam.getPlanStatus().getName());
            return false;
        }
        return true;
    }

}

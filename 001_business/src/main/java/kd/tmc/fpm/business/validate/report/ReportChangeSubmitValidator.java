/*
 * Checks plan change records before submit. validate loads every record of the batch in one
 * repository call, then the reports behind their main-table change reports in a second call, and
 * keeps a FundPlanSystem cache that both per-record checks fill lazily. For each record, it
 * rejects any change report without report data. Otherwise, for records in STAGE status, it runs
 * the available-amount check through ReportChangeCheckHelper and, only if that passes, the rule
 * that within-amount adjustments must have zero inflow and outflow sums. getScore and
 * ReportCheckData are static helpers that validate does not call.
 */
package kd.tmc.fpm.business.validate.report;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.AdjustType;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.report.AdjustAmtInfo;
import kd.tmc.fpm.business.domain.model.report.PlanChangeRecord;
import kd.tmc.fpm.business.domain.model.report.PlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportChangeData;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.helper.ReportChangeCheckHelper;
import kd.tmc.fpm.business.mvc.repository.IDimensionRepository;
import kd.tmc.fpm.business.mvc.repository.IPlanChangeRepository;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.impl.DimensionRepository;
import kd.tmc.fpm.business.mvc.repository.impl.PlanChangeRepository;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.common.trace.IFpmTraceSpan;
import kd.tmc.fpm.common.trace.IFpmTracer;

import org.apache.commons.collections.CollectionUtils;

/**
 * 调剂提交校验器
 */
public class ReportChangeSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * The repositories are created per validator instance: two serve the bulk loads in validate,
     * and the dimension repository serves the lazy system loads.
     */
    private Log logger = LogFactory.getLog(ReportChangeSubmitValidator.class);
    private IPlanChangeRepository planChangeRepository = new PlanChangeRepository();
    private IReportRepository reportRepository = new ReportRepository();
    private IDimensionRepository dimensionRepository = new DimensionRepository();

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        try (IFpmTracer tracer = IFpmTracer.getInstance()) {
            try (IFpmTraceSpan span = IFpmTracer.getInstance().createSpan(this.getClass().getName())) {
                span.addTag("load PlanChangeRecord ...");
                // Bill primary keys are cast directly to Long, and the set removes duplicates
                // before the record load.
                Set<Long> idSet = Arrays.stream(dataEntities).map(item -> item.getBillPkId()).map(id -> (Long) id).collect(Collectors.toSet());
                List<PlanChangeRecord> records = planChangeRepository.load(idSet, true);
                // Records with the same id keep the first one, so building the map cannot fail on
                // duplicates.
                Map<Long, PlanChangeRecord> changeRecordMap = records.stream().collect(Collectors.toMap(PlanChangeRecord::getId, Function.identity(), (a, b) -> a));
                span.addTag("load Report ...");
                // Only main-table change reports contribute report ids, which matches the single
                // main-table report that checkAdjustedAvailableAmt later looks up in reportMap.
                Set<Long> mainReportIds = records.stream().flatMap(record -> record.getChangeReportList().stream()).filter(report -> report.getTemplate().isMainTable()).map(PlanChangeReport::getReportId).collect(Collectors.toSet());
                List<Report> reports = reportRepository.loadReport(mainReportIds);
                Map<Long, Report> reportMap = reports.stream().collect(Collectors.toMap(Report::getId, Function.identity()));
                // This is a shared cache of systems keyed by system id. Both checks fill it
                // through computeIfAbsent, so records of the same system load that system only
                // once per validate call.
                Map<Long, FundPlanSystem> systemMap = new HashMap<>(reports.size());
                for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                    Object billPkId = extendedDataEntity.getBillPkId();
                    // The lookup uses the raw bill key, which matches the Long map keys because
                    // the ids were cast the same way above.
                    PlanChangeRecord planChangeRecord = changeRecordMap.get(billPkId);

                    // A single change report with an empty data list is enough to reject the
                    // record, and then no amount check runs for it.
                    Optional<PlanChangeReport> emptyChangeReport = planChangeRecord.getChangeReportList().stream().filter(changeReport -> EmptyUtil.isEmpty(changeReport.getReportDataList())).findFirst();
                    if (emptyChangeReport.isPresent()) {
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("提交失败，请录入本次调整额度后再提交。", "ReportChangeSubmitValidator_0", "tmc-fpm-business"));
                    } else if (planChangeRecord.getStatus() == BillStatus.STAGE) {
                        // Records in statuses other than STAGE get no amount checks.
                        span.addTag("checkAdjustedAvailableAmt ...");
                        // The flow check runs only after the available-amount check passed, so a
                        // record gets messages from at most one of the two checks.
                        if (checkAdjustedAvailableAmt(planChangeRecord, extendedDataEntity, reportMap, systemMap)) {
                            span.addTag("checkFlowInOrOutSum ...");
                            checkFlowInOrOutSum(planChangeRecord, extendedDataEntity, systemMap);
                        }
                    }
                }
            }
            // The tracer prints after the inner span has closed.
            tracer.print();
        }

        logger.info("report change submit validator end...");
    }

    /**
     * Applies only to AMOUNT_WITHIN records that carry adjust info; every other case returns true
     * without checking. It returns false as soon as the first entry fails, so at most one in/out
     * message is added per record.
     */
    private boolean checkFlowInOrOutSum(PlanChangeRecord planChangeRecord, ExtendedDataEntity extendedDataEntity, Map<Long, FundPlanSystem> systemMap) {
        List<AdjustAmtInfo> adjustAmtInfoList = planChangeRecord.getAdjustAmtInfoList();
        if (CollectionUtils.isEmpty(adjustAmtInfoList)) {
            return true;
        } else if (planChangeRecord.getAdjustType() != AdjustType.AMOUNT_WITHIN) {
            return true;
        }
        // Whether any entry has a first custom page member decides which of the two loops below
        // runs.
        List<AdjustAmtInfo> customPageAdjustAmtInfos = adjustAmtInfoList.stream().filter(info -> EmptyUtil.isNoEmpty(info.getCombinationKey().getCustomPageDimensionMember1())).collect(Collectors.toList());
        // Uses the record's system id as the key, in the same cache that checkAdjustedAvailableAmt
        // fills by the report's system id.
        FundPlanSystem fundPlanSystem = systemMap.computeIfAbsent(planChangeRecord.getSystemId(), key -> dimensionRepository.loadSystem(planChangeRecord.getSystemId()));
        if (CollectionUtils.isEmpty(customPageAdjustAmtInfos)) {
            // With no custom-page entries, every adjust entry is checked.
            for (AdjustAmtInfo adjustAmtInfo : adjustAmtInfoList) {
                if (checkInAndOutAmt(planChangeRecord, extendedDataEntity, adjustAmtInfo, fundPlanSystem)) return false;
            }
            return true;
        }
        // Otherwise only the entries with a first custom page member are checked.
        for (AdjustAmtInfo adjustAmtInfo : customPageAdjustAmtInfos) {
            // This condition depends on the record, not the entry, so the loop checks either every
            // such entry or none.
            if (StringUtils.isBlank(planChangeRecord.getPageDimensionType1())) {
                continue;
            }
            if (checkInAndOutAmt(planChangeRecord, extendedDataEntity, adjustAmtInfo, fundPlanSystem)) return false;
        }
        return true;
    }

    /**
     * Returns true when the entry fails, after adding the error, which is the reverse of the other
     * check methods. An entry fails if either sum is non-zero: in 100 and out -100 fails, while in
     * 0 and out 0.00 passes because isZero compares by value.
     */
    private boolean checkInAndOutAmt(PlanChangeRecord planChangeRecord, ExtendedDataEntity extendedDataEntity, AdjustAmtInfo adjustAmtInfo, FundPlanSystem fundPlanSystem) {
        if (!(isZero(adjustAmtInfo.getAdjustSumAmtIn()) && (isZero(adjustAmtInfo.getAdjustSumAmtOut())))) {
            // The message label is built from the page dimension names and the entry's currency.
            String dimensionName = getDimensionName(planChangeRecord,adjustAmtInfo.getCombinationKey().getCurrencyId(),fundPlanSystem);
            String errorMessage =
                String.format(ResManager.loadKDString("额度内调剂的校验不通过，请确认计划调整单【%1$s】【%2$s】下的额度调整信息，确保流入调整总额:%3$s、流出调整总额:%4$s 必须为0。",
                        "ReportChangeSubmitValidator_1", "tmc-fpm-business"), planChangeRecord.getNumber(),dimensionName,
                    getAmtValue(adjustAmtInfo.getAdjustSumAmtIn()),
                    getAmtValue(adjustAmtInfo.getAdjustSumAmtOut()));
            addErrorMessage(extendedDataEntity, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * A zero of any scale prints as "0". Other values are rounded half-up to two places: 12.345
     * gives "12.35" and 5 gives "5.00".
     */
    private String getAmtValue(BigDecimal bigDecimal) {
        if(bigDecimal.compareTo(BigDecimal.ZERO)==0) {
            return "0";
        }
        return bigDecimal.divide(BigDecimal.ONE, 2, RoundingMode.HALF_UP).toString();
    }

    /**
     * Joins the main-dimension names for the record's page dimension types 1 and 2 with the name
     * of the currency member whose id equals currencyId, separated by "/", for example "A/B/C".
     */
    private String getDimensionName(PlanChangeRecord planChangeRecord,Long currencyId,FundPlanSystem fundPlanSystem) {
        StringBuilder sb = new StringBuilder();
        if(StringUtils.isNotBlank(planChangeRecord.getPageDimensionType1())) {
            sb.append(fundPlanSystem.getMainDimensionByDimType(DimensionType.getDimsionByNumber(planChangeRecord.getPageDimensionType1())).getName());
        }
        if(StringUtils.isNotBlank(planChangeRecord.getPageDimensionType2())) {
            sb.append("/").append(fundPlanSystem.getMainDimensionByDimType(DimensionType.getDimsionByNumber(planChangeRecord.getPageDimensionType2())).getName());
        }
        Dimension dimension = fundPlanSystem.getMainDimensionByDimType(DimensionType.CURRENCY);
        Optional<DimMember> currencyMember =
            dimension.getMemberList().stream().filter(dimMember -> Objects.equals(dimMember.getId(), currencyId)).findFirst();
        // A currency id with no matching member adds nothing, so the label then holds only the
        // page names, or is empty.
        if(currencyMember.isPresent()) {
            // The slash is added only when something comes before the currency name.
            if (sb.length()!=0) {
                sb.append("/");
            }
            sb.append(currencyMember.get().getName());
        }
        return sb.toString();
    }

    /**
     * compareTo ignores scale, so 0.00 and 0 both count as zero, which equals would not do.
     */
    private boolean isZero(BigDecimal bigDecimal) {
        return BigDecimal.ZERO.compareTo(bigDecimal) == 0;
    }

    @Override
    public boolean isAddBillNoForContent() {
        return false;
    }

    /**
     * Checks the record's first main-table change report against its loaded report and fund plan
     * system through ReportChangeCheckHelper. On failure, it joins all helper messages with ";"
     * into one error and returns false, which keeps validate from running the flow check.
     */
    private boolean checkAdjustedAvailableAmt(PlanChangeRecord planChangeRecord, ExtendedDataEntity extendedDataEntity, Map<Long, Report> reportMap, Map<Long, FundPlanSystem> systemMap) {
        try (IFpmTraceSpan span = IFpmTracer.getInstance().createSpan("checkAdjustedAvailableAmt_method")) {
            span.addTag("checkAdjustedAvailableAmt_method_1");
            List<PlanChangeReport> changeReportList = planChangeRecord.getChangeReportList();
            PlanChangeReport planChangeReport = changeReportList.stream().filter(changeReport -> changeReport.getTemplate().isMainTable()).findFirst().get();
            Report report = reportMap.get(planChangeReport.getReportId());
            span.addTag("checkAdjustedAvailableAmt_method_2");
            // Records whose reports share a system id reuse the system already cached for an
            // earlier record.
            FundPlanSystem fundPlanSystem = systemMap.computeIfAbsent(report.getSystemId(), key -> dimensionRepository.loadSystem(report.getSystemId()));
            span.addTag("checkAdjustedAvailableAmt_method_3");
            FpmOperateResult<Void> result = ReportChangeCheckHelper.checkAdjustedAvailableAmt(planChangeRecord, planChangeReport, report, fundPlanSystem);
            if (!result.isSuccess()) {
                addErrorMessage(extendedDataEntity, result.getMessageList().stream().collect(Collectors.joining(";")));
                return false;
            }
            return true;
        }
    }

    /**
     * Maps a template dimension's type to a fixed score: subjects 0, currency 1, period 3, company
     * 4, settlement type 5, and any other type 10. No type gets 2.
     */
    public static int getScore(TemplateDim templateDim) {
        switch (templateDim.getDimType()) {
            case SUBJECTS:
                return 0;
            case CURRENCY:
                return 1;
            case PERIOD:
                return 3;
            case COMPANY:
                return 4;
            case SETTLEMENT_TYPE:
                return 5;
            default:
                return 10;
        }
    }

    /**
     * Presents a report data row with adjusted values: getPlanAmt returns the adjusted plan amount
     * and getId the original report data id. Code that reads a ReportData through this class
     * therefore sees the post-change amount keyed to the row it came from.
     */
    public static class ReportCheckData extends ReportChangeData {

        public ReportCheckData(ReportData reportChangeData) {
            super(reportChangeData);
        }

        @Override
        public BigDecimal getPlanAmt() {
            return getAdjustedPlanAmt();
        }

        @Override
        public Long getId() {
            return getOriginalReportDataId();
        }
    }
}

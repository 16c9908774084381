/*
 * Shared helper that one strategy chain uses to keep track of execute records. It holds
 * per-instance caches: reports by id, sorted control chain records by key, and withholding lock
 * amounts by report data. Strategies build records through createPlanExecuteRecord or
 * getReleasePlanExecuteRecord and mark the amounts waiting for release. Last,
 * fillCompleteControlUpdateInfo updates the related chain records found in the sort cache and
 * turns all new records into lock and executed amount changes per report data id. Because the
 * caches live on the instance, decorators share one delegate, so this last step sees what earlier
 * steps cached.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.control.ControlTracePlanRecordSort;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.ControlUpdateInfo;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * 控制策略共用的执行记录处理：建记录、分组键、报表缓存、控制链排序、释放记录，
 * 以及由记录得出报表数据占用额、执行额的变动
 */
public class ControlStrategyDelegate {

    private final ControlContext controlContext;
    private final IReportRepository reportRepository = new ReportRepository();
    /**
     * Reports loaded by id, kept for the life of this delegate.
     */
    private final Map<Long, Report> reportCache = new HashMap<>(16);
    /**
     * Sorted chain records keyed by the caller's key; fillCompleteControlUpdateInfo searches every
     * entry here for related records.
     */
    private final Map<String, ControlTracePlanRecordSort> sortedRecordCache = new HashMap<>(16);
    /** 预扣减记录退回的占用额（元），报表数据 id -> 金额 */
    private final Map<ReportData, BigDecimal> withHoldingLockAmtMap = new HashMap<>(4);

    public ControlStrategyDelegate(ControlContext controlContext) {
        this.controlContext = controlContext;
    }

    /**
     * 按参数新建本次操作的执行记录（已分配 id，金额为报表币别的执行金额）
     */
    public PlanExecuteRecord createPlanExecuteRecord(ControlExecuteParam controlExecuteParam) {
        PlanExecuteRecord planExecuteRecord = new PlanExecuteRecord();
        // Each record gets a fresh global id here, so other records can link to it before it is
        // saved.
        planExecuteRecord.setId(DB.genGlobalLongId());
        planExecuteRecord.setBillBizInfo(controlExecuteParam.getBillBizInfo());
        planExecuteRecord.setSystemId(controlExecuteParam.getSystemId());
        planExecuteRecord.setMatchRuleId(controlExecuteParam.getMatchRule().getId());
        planExecuteRecord.setReportTypeId(controlExecuteParam.getReportTypeId());
        planExecuteRecord.setExecuteOpType(controlContext.getPlanExecuteOpType());
        planExecuteRecord.setExecuteStatus(PlanExecuteStatus.SUCCESSFUL);
        planExecuteRecord.setExecuteDate(DateUtils.getCurrentDate());
        planExecuteRecord.setBizOpName(controlContext.getBizOpName());
        planExecuteRecord.setReportData(controlExecuteParam.getReportData());
        planExecuteRecord.setMatchedReportDataList(controlExecuteParam.getMatchedReportDataList());
        planExecuteRecord.setAccurateMatch(controlExecuteParam.isAccurateMatch());
        Map<TemplateDim, Object> detailMatchInfo = controlExecuteParam.getDetailMatchInfo();
        // A null detail match info gives an empty list; otherwise the list holds the dimension ids
        // of its keys.
        planExecuteRecord.setDetailMatchedDimIdS(detailMatchInfo == null ? new ArrayList<>()
                : detailMatchInfo.keySet().stream().map(TemplateDim::getDimensionId).collect(Collectors.toList()));
        planExecuteRecord.setFloatMatchedDimIdS(new ArrayList<>());
        // A null amount gives zero; otherwise the value comes from getExecuteActAmount, not from
        // getActAmount.
        planExecuteRecord.setActAmount(controlExecuteParam.getActAmount() == null ? BigDecimal.ZERO : controlExecuteParam.getExecuteActAmount());
        // Starts at zero; addWaitConsumeInfo sets it later for positive operations.
        planExecuteRecord.setUnReleaseAmt(BigDecimal.ZERO);
        PlanExecuteRecord original = controlExecuteParam.getOriginalPlanExecuteRecord();
        planExecuteRecord.setOriginalRecordId(original == null ? null : original.getId());
        planExecuteRecord.setControlTraceId(controlContext.getControlTraceId(controlExecuteParam.getBillBizInfo().getBillId()));
        return planExecuteRecord;
    }

    /**
     * 报表（含模板与数据），按 id 缓存；不存在时为 null
     */
    public Report getReportById(Long reportId) {
        // computeIfAbsent does not store a null result, so a report that is not found is loaded
        // again on every call.
        return reportCache.computeIfAbsent(reportId, reportRepository::loadReport);
    }

    public FundPlanSystem getSystem(Long systemId) {
        return controlContext.getSystem(systemId);
    }

    public String getGroupKey(BillBizInfo billBizInfo, BillMatchRule matchRule) {
        return getGroupKey(billBizInfo, matchRule.getId());
    }

    /**
     * 参数与执行记录按单据与取数规则分组，两种形式的键相同
     */
    public String getGroupKey(BillBizInfo billBizInfo, Long matchRuleId) {
        // Entity E, bill 100 and rule 7 give "E#100#7".
        return String.join("#", billBizInfo.getEntityType(), String.valueOf(billBizInfo.getBillId()), String.valueOf(matchRuleId));
    }

    /**
     * 冲销或释放时，参数取原执行记录的匹配信息
     */
    public void fillMatchInfo(ControlExecuteParam controlExecuteParam, PlanExecuteRecord planExecuteRecord) {
        controlExecuteParam.setOriginalPlanExecuteRecord(planExecuteRecord);
        controlExecuteParam.setReportData(planExecuteRecord.getReportData());
        controlExecuteParam.setMatchedReportDataList(planExecuteRecord.getMatchedReportDataList());
        controlExecuteParam.setMatchedSameReportDataList(Collections.emptyList());
        controlExecuteParam.setOptionalMaybeNeedReportDataList(new ArrayList<>());
        // A new ArrayList copy of the original's matched list, so adding to it does not change the
        // original record's list.
        controlExecuteParam.setRelateReportDataList(new ArrayList<>(planExecuteRecord.getMatchedReportDataList()));
        controlExecuteParam.setReportTypeId(planExecuteRecord.getReportTypeId());
        controlExecuteParam.setAccurateMatch(planExecuteRecord.isAccurateMatch());
    }

    /**
     * 本次单据以前失败（容错模式保存）的执行记录作废
     */
    public void deleteErrorRecordIfNeed(ControlUpdateInfo controlUpdateInfo) {
        Set<Long> billIds = controlContext.getControlExecuteParamList().stream().map(param -> param.getBillBizInfo().getBillId()).collect(Collectors.toSet());
        // Only failure records of bills in this run with the context's entity type qualify;
        // already deleted ones are skipped, so each record is queued at most once.
        controlContext.getFailureRecordList().stream()
                .filter(record -> billIds.contains(record.getBillBizInfo().getBillId()) && Objects.equals(record.getBillBizInfo().getEntityType(), controlContext.getEntityType()))
                .filter(record -> !record.getDeleteStatus())
                .forEach(record -> {
                    record.setDeleteStatus(Boolean.TRUE);
                    controlUpdateInfo.addUpdatePlanExecuteRecord(record);
                });
    }

    /**
     * 控制链记录的排序索引，按键缓存，没有记录时为空索引
     */
    public ControlTracePlanRecordSort sortedExecuteRecord(List<ControlTraceInfo> controlTraceInfoList, String key) {
        // The list is used only the first time a key is seen; later calls with the same key return
        // the cached index whatever list they pass.
        return sortedRecordCache.computeIfAbsent(key, k -> EmptyUtil.isEmpty(controlTraceInfoList)
                ? ControlTracePlanRecordSort.getInstance(null) : ControlTracePlanRecordSort.getInstanceByList(controlTraceInfoList));
    }

    /**
     * 写入（执行、预占）的金额待后续单据释放
     */
    public void addWaitConsumeInfo(PlanExecuteRecord planExecuteRecord) {
        // A positive record of 300 waits with 300 unreleased; any other operation waits with 0.
        planExecuteRecord.setUnReleaseAmt(planExecuteRecord.getExecuteOpType().isPositiveOp() ? planExecuteRecord.getActAmount() : BigDecimal.ZERO);
    }

    /**
     * 被本次记录释放、删除的控制链记录一并更新（被删除的记录不再有未释放金额）；
     * 新增记录的金额计入其匹配数据的占用额（预占类操作）或执行额，预扣减记录退回的金额从占用额中减去
     */
    public void fillCompleteControlUpdateInfo(ControlUpdateInfo controlUpdateInfo) {
        // Ids already in the update list, so a target hit by several new records is added only
        // once.
        Set<Long> updateIds = controlUpdateInfo.getUpdatePlanExecuteRecordList().stream().map(PlanExecuteRecord::getId).collect(Collectors.toSet());
        for (PlanExecuteRecord planExecuteRecord : controlUpdateInfo.getSavePlanExecuteRecordList()) {
            Long relateRecordId = planExecuteRecord.getRelateRecordId();
            // Only records reachable through the sort cache can be found; a relate id that is not
            // there is skipped without error.
            PlanExecuteRecord target = relateRecordId == null ? null : sortedRecordCache.values().stream()
                    .map(sort -> sort.getById(relateRecordId)).filter(Objects::nonNull).findFirst().orElse(null);
            if (target == null) {
                continue;
            }
            // Occupy-cancel records clear and delete their target; other types only queue the
            // target for update.
            if (planExecuteRecord.getExecuteOpType().isOccupyCancel()) {
                target.setUnReleaseAmt(BigDecimal.ZERO);
                target.setDeleteStatus(Boolean.TRUE);
            }
            if (updateIds.add(target.getId())) {
                controlUpdateInfo.addUpdatePlanExecuteRecord(target);
            }
        }
        for (PlanExecuteRecord planExecuteRecord : controlUpdateInfo.getSavePlanExecuteRecordList()) {
            PlanExecuteOpType executeOpType = planExecuteRecord.getExecuteOpType();
            // Occupy, pre-occupy release and occupy cancel change the locked amount; all other
            // operations change the executed amount.
            boolean occupy = executeOpType.isOccupy() || executeOpType == PlanExecuteOpType.PRE_OCCUPY_RELEASE || executeOpType.isOccupyCancel();
            Map<Long, BigDecimal> changeMap = occupy ? controlUpdateInfo.getLockAmtChangeMap() : controlUpdateInfo.getActAmtChangeMap();
            for (ReportData reportData : planExecuteRecord.getMatchedReportDataList()) {
                // Each matched data cell gets the whole record amount passed through its
                // getReportActAmount: a -200 record matched to data 11 and 12 adds
                // getReportActAmount(-200) of each to both entries.
                changeMap.merge(reportData.getId(), reportData.getReportActAmount(planExecuteRecord.getActAmount()), BigDecimal::add);
            }
        }
        // A withholding amount of 300 collected as released becomes -300, through
        // getReportActAmount, on the lock change of that report data.
        withHoldingLockAmtMap.forEach((reportData, amount) ->
                controlUpdateInfo.getLockAmtChangeMap().merge(reportData.getId(), reportData.getReportActAmount(amount.negate()), BigDecimal::add));
        // Cleared so that a second call does not apply the same withholding amounts again.
        withHoldingLockAmtMap.clear();
    }

    public boolean largeThan(BigDecimal amount, BigDecimal other) {
        // Strictly greater: equal amounts give false.
        return amount.compareTo(other) > 0;
    }

    /**
     * 释放目标记录的全部未释放金额
     */
    public PlanExecuteRecord getReleasePlanExecuteRecord(PlanExecuteRecord current, PlanExecuteRecord target, PlanExecuteOpType planExecuteOpType) {
        // A target with 500 unreleased gives a release record of -500.
        return getReleasePlanExecuteRecord(current, target, planExecuteOpType, target.getUnReleaseAmt());
    }

    /**
     * 当前记录所在单据为目标记录释放 releaseAmt 的记录：落在目标记录的数据上，金额为负，关联目标记录
     */
    public PlanExecuteRecord getReleasePlanExecuteRecord(PlanExecuteRecord current, PlanExecuteRecord target, PlanExecuteOpType planExecuteOpType, BigDecimal releaseAmt) {
        PlanExecuteRecord releaseRecord = new PlanExecuteRecord();
        releaseRecord.setId(DB.genGlobalLongId());
        // Bill, rule, date and operation name come from the current record; system, report type
        // and matched data come from the target.
        releaseRecord.setBillBizInfo(current.getBillBizInfo());
        releaseRecord.setSystemId(target.getSystemId());
        releaseRecord.setMatchRuleId(current.getMatchRuleId());
        releaseRecord.setReportTypeId(target.getReportTypeId());
        releaseRecord.setExecuteOpType(planExecuteOpType);
        releaseRecord.setExecuteStatus(PlanExecuteStatus.SUCCESSFUL);
        releaseRecord.setExecuteDate(current.getExecuteDate());
        releaseRecord.setBizOpName(current.getBizOpName());
        releaseRecord.setReportData(target.getReportData());
        releaseRecord.setMatchedReportDataList(target.getMatchedReportDataList());
        releaseRecord.setAccurateMatch(target.isAccurateMatch());
        releaseRecord.setDetailMatchedDimIdS(target.getDetailMatchedDimIdS());
        releaseRecord.setFloatMatchedDimIdS(target.getFloatMatchedDimIdS());
        releaseRecord.setActAmount(releaseAmt.negate());
        releaseRecord.setUnReleaseAmt(BigDecimal.ZERO);
        // Links both ways: relate points to the target being released, and original points to the
        // current record doing the release.
        releaseRecord.setRelateRecordId(target.getId());
        releaseRecord.setOriginalRecordId(current.getId());
        releaseRecord.setControlTraceId(controlContext.getControlTraceId(current.getBillBizInfo().getBillId()));
        return releaseRecord;
    }

    /**
     * 预扣减记录作废或被释放时，其已扣减的金额退回
     *
     * @param lockAmt 退回的是占用额
     * @param release 退回（从已扣减中减去）
     */
    public void updateWithHoldingAmt(PlanExecuteRecord planExecuteRecord, BigDecimal amount, boolean lockAmt, boolean release) {
        // Only withholding records with lock amounts count; any other call leaves the map
        // unchanged.
        if (planExecuteRecord.getExecuteStatus() != PlanExecuteStatus.WITHHOLDING || !lockAmt) {
            return;
        }
        for (ReportData reportData : planExecuteRecord.getMatchedReportDataList()) {
            // Release adds the amount and the opposite case subtracts it, per report data;
            // fillCompleteControlUpdateInfo later negates the total into the lock changes.
            withHoldingLockAmtMap.merge(reportData, release ? amount : amount.negate(), BigDecimal::add);
        }
    }
}

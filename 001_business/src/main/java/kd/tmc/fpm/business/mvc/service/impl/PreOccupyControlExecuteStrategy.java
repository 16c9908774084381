/*
 * Pre-occupation control runs in two phases that share one ControlContext and the inherited
 * controlStrategyDelegate. In validate, each control parameter first gets its related report data.
 * The parameters are then checked in ascending amount order against their control strategies,
 * working on a copy of the locked-amount cache after releasing older unreleased pre-occupations of
 * the same bill. The first failure stops the checks, and balance warnings are collected and sent
 * only on overall success. In handleRecord, one plan execute record is built per parameter.
 * Depending on a scene type, it is reconciled against earlier pre-occupy records of the same bill
 * or of an upstream bill, and then all records are gathered into a ControlUpdateInfo.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.control.ControlAmountCache;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.ControlTracePlanRecordSort;
import kd.tmc.fpm.business.domain.model.control.ControlUpdateInfo;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.domain.model.index.generate.QueryIndexInfoMapGenerator;
import kd.tmc.fpm.business.domain.model.index.generate.bean.QueryIndexInfo;
import kd.tmc.fpm.business.domain.model.message.MessageParam;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.domain.service.IControlService;
import kd.tmc.fpm.business.helper.ControlHelper;
import kd.tmc.fpm.business.helper.ControlMetricCalculateHelper;
import kd.tmc.fpm.business.helper.ControlStrategyUpdateInfoHelper;
import kd.tmc.fpm.business.mvc.service.IRelateReportDataManager;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.dto.ControlParamDTO;
import kd.tmc.fpm.business.mvc.service.dto.ControlParamResultDTO;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;
import kd.tmc.fpm.business.servicefactory.FpmServiceFactory;
import kd.tmc.fpm.business.utils.MessageHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 预占控制策略
 */
public class PreOccupyControlExecuteStrategy extends AbstractControlExecuteStrategy {

    /**
     * Obtained once per instance from the service factory; checkControlStrategy uses it for the
     * per-parameter strategy check.
     */
    private IControlService controlService = FpmServiceFactory.getBizService(IControlService.class);

    /**
     * Balance warnings collected by handleCheckResult during a check pass; validate clears them
     * before a re-check and sends them only when the final result succeeds.
     */
    private List<MessageParam> warnMessageList;

    public PreOccupyControlExecuteStrategy(ControlContext controlContext) {
        super(controlContext);
        // The initial capacity is a quarter of the parameter count, rounded down, so 10 parameters
        // give 2 and 3 parameters give 0; the list still grows as warnings arrive.
        warnMessageList = new ArrayList<>(controlContext.getControlExecuteParamList().size() / 4);
    }

    /**
     * No preparation is needed before control for pre-occupation.
     */
    @Override
    public void beforeDoControl() {

    }


    /**
     * Runs the full check, and the order of steps matters. Related report data must be filled
     * before checkControlStrategy reads it. Update info is inserted only after a first pass
     * succeeds. A re-check replaces the first result when needRecheck reports concurrent writers.
     */
    @Override
    public FpmOperateResult<ControlResult> validate() {
        try {
            ControlMetricCalculateHelper.set();
            FpmOperateResult<ControlResult> result = FpmOperateResult.success();
            // Must run first, because checkControlStrategy reads each parameter's related report
            // data list set here.
            fillRelateReportData();
            ControlResult controlResult = checkControlStrategy();
            fillDataOrMessage(result, controlResult);
            if (!result.isSuccess()) {
                return result;
            }
            // Reached only when the first pass found no error, so no update info is written for a
            // failing batch.
            ControlStrategyUpdateInfoHelper.insertControlUpdateInfoAndFillBackRequestId(controlContext);
            if (ControlStrategyUpdateInfoHelper.needReCheck(controlContext)) {
                // The re-check adds its own warnings again; clearing avoids sending first-pass
                // warnings twice.
                warnMessageList.clear();
                result = reCheckControlStrategy();
            }
            // Warnings from a failed check are dropped, because messages are sent only when the
            // final result is a success.
            if (result.isSuccess() && EmptyUtil.isNoEmpty(warnMessageList)) {
                MessageHelper.batchSendMessageByTemplate(warnMessageList);
            }
            return result;
        } finally {
            // Runs on every exit, including the early failure return and exceptions, so the set at
            // the start is always paired with a remove.
            ControlMetricCalculateHelper.remove();
        }
    }

    /**
     * A general error message or per-bill error messages each mark the result as failed and attach
     * the control result. A null result, or one with neither, leaves result unchanged.
     */
    private void fillDataOrMessage(FpmOperateResult<ControlResult> result, ControlResult controlResult) {
        if (Objects.nonNull(controlResult)) {
            if (EmptyUtil.isNoEmpty(controlResult.getErrMsg())) {
                result.setSuccess(false);
                result.setData(controlResult);
            }
            if (MapUtils.isNotEmpty(controlResult.getErrIdMsgInfo())) {
                result.setSuccess(false);
                result.setData(controlResult);
            }
        }
    }

    /**
     * Loads the amounts written concurrently by others into the context, then repeats the whole
     * strategy check with a fresh result object; validate returns this result instead of the first
     * one.
     */
    private FpmOperateResult<ControlResult> reCheckControlStrategy() {
        logger.info("当前有其他线程正在写入，重新校验控制策略。。。");
        ControlStrategyUpdateInfoHelper.fillBackConcurrentAmountInfo(controlContext);
        FpmOperateResult<ControlResult> result = FpmOperateResult.success();
        ControlResult controlResult = checkControlStrategy();
        fillDataOrMessage(result, controlResult);
        return result;
    }

    /**
     * Gives each control parameter the report data its check must consider: its matched and
     * optional data, their related data, and its same-report data. Parameters with the same merge
     * key and report type share one computed list, so the relation lookup runs once per group.
     */
    private void fillRelateReportData() {
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
        IRelateReportDataManager relateReportDataManager = controlContext.getRelateReportDataManager();
        Map<String, List<ReportData>> mergeKeyReportDataListMap = new HashMap<>(16);
        for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
            // Without a merge key the parameter's unique id is used, so such parameters never
            // share a cached list with others.
            String mergeKey = EmptyUtil.isEmpty(controlExecuteParam.getMergeKey()) ? controlExecuteParam.getUniqueId() : controlExecuteParam.getMergeKey();
            String cacheKey = String.join("#", mergeKey, controlExecuteParam.getReportTypeId().toString());
            List<ReportData> cacheReportDataList;
            // The joined key always contains "#", so in practice only the cached list decides. An
            // empty list computed earlier counts as a miss and is computed again.
            if (EmptyUtil.isNoEmpty(cacheKey)
                    && EmptyUtil.isNoEmpty(cacheReportDataList = mergeKeyReportDataListMap.getOrDefault(cacheKey, Collections.emptyList()))) {
                // Later members of a group get their own copy of the cached list. The first member
                // keeps the very list instance stored in the map.
                controlExecuteParam.setRelateReportDataList(new ArrayList<>(cacheReportDataList));
                continue;
            }

            // The matched data and the optional data together form the source for the relation
            // lookup.
            List<ReportData> matchedReportDataList = new ArrayList<>(controlExecuteParam.getMatchedReportDataList());
            matchedReportDataList.addAll(controlExecuteParam.getOptionalMaybeNeedReportDataList());

            List<ReportData> relateReportDataList = relateReportDataManager.getRelateReportDataListBySourceCanDiff(matchedReportDataList);
            // 已匹配到的报表数据必然为关联报表数据
            relateReportDataList.addAll(matchedReportDataList);
            // Same-report data is appended after the lookup, so it is not used as a source for
            // finding further related data.
            relateReportDataList.addAll(controlExecuteParam.getMatchedSameReportDataList());
            controlExecuteParam.setRelateReportDataList(relateReportDataList);
            // This stores the same instance just given to the current parameter.
            mergeKeyReportDataListMap.put(cacheKey, relateReportDataList);
        }
    }


    /**
     * Builds the update set for this control run. It first deletes leftover error records. Then,
     * for each parameter, it creates a plan execute record, reconciles it according to its scene
     * type, registers it for consumption, stamps its control trace id and saves it. The delegate
     * completes the update info at the end.
     */
    @Override
    public ControlUpdateInfo handleRecord() {
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();

        ControlUpdateInfo controlUpdateInfo = new ControlUpdateInfo();
        // 删除可能存在的错误数据
        controlStrategyDelegate.deleteErrorRecordIfNeed(controlUpdateInfo);

        // 本次单据链上所有 控制过的 正常业务数据，包含预占、配置、占用、处理(且预占未释放)
        Map<String, List<ControlTraceInfo>> controlTraceInfoMap = controlContext.getControlTraceInfoMap();
        // Scene types are stored under the unique id of parameters without a merge key and read
        // back by merge key. A merged parameter therefore inherits the scene of an earlier
        // parameter whose unique id equals its merge key.
        Map<String, Integer> mergeKeySceneTypeMap = new HashMap<>(controlExecuteParamList.size());
        for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
            PlanExecuteRecord planExecuteRecord = controlStrategyDelegate.createPlanExecuteRecord(controlExecuteParam);

            BillBizInfo billBizInfo = planExecuteRecord.getBillBizInfo();
            // Uses the same billId#systemId key format as checkControlStrategy and
            // getCurrentPreWriteNeedRecords to look up the bill's control trace.
            String key = String.join("#", billBizInfo.getBillId().toString(), planExecuteRecord.getSystemId().toString());
            ControlTracePlanRecordSort controlTracePlanRecordSort = controlStrategyDelegate.sortedExecuteRecord(
                    controlTraceInfoMap.getOrDefault(key, Collections.emptyList()),
                    key
            );

            // Scene 1 deletes the bill's earlier pre-occupations, scene 2 releases them, and scene
            // 3 releases upstream bills' pre-occupations by amount. Scene 0 or any other value
            // skips reconciliation, but the current record is still saved below.
            switch (getSceneType(controlExecuteParam, planExecuteRecord, mergeKeySceneTypeMap, controlTracePlanRecordSort)) {
                case 1:
                    // 情况1勾稽
                    sameBillOccupy(planExecuteRecord, controlUpdateInfo, controlTracePlanRecordSort, deletePlanExecuteRecord(planExecuteRecord, controlUpdateInfo));
                    break;
                case 2:
                    // 情况2勾稽
                    sameBillOccupy(planExecuteRecord, controlUpdateInfo, controlTracePlanRecordSort, releaseOccupyPlanExecuteRecord(planExecuteRecord, controlUpdateInfo));
                    break;
                case 3:
                    // 情况3勾稽
                    existsUpperBillOccupy(planExecuteRecord, controlUpdateInfo);
                    break;
                default:
                    break;
            }
            // The reconciliation records were added to the save list before this point, so they
            // precede the current record in controlUpdateInfo.
            controlStrategyDelegate.addWaitConsumeInfo(planExecuteRecord);
            planExecuteRecord.setControlTraceId(controlContext.getControlTraceId(planExecuteRecord.getBillBizInfo().getBillId()));
            controlUpdateInfo.addSavePlanExecuteRecord(planExecuteRecord);
        }

        // The finished update info is returned to the caller to be persisted.
        controlStrategyDelegate.fillCompleteControlUpdateInfo(controlUpdateInfo);
        return controlUpdateInfo;
    }

    /**
     * A parameter with a merge key reuses a scene type stored earlier and never computes its own.
     * Otherwise the sort decides the scene for the current record, and the result is remembered
     * under the parameter's unique id.
     */
    private int getSceneType(ControlExecuteParam controlExecuteParam, PlanExecuteRecord current, Map<String, Integer> mergeKeySceneTypeMap, ControlTracePlanRecordSort controlTracePlanRecordSort) {
        String mergeKey = controlExecuteParam.getMergeKey();
        if (EmptyUtil.isNoEmpty(mergeKey)) {
            // The value is 0 when no earlier parameter with that unique id has been processed, so
            // the parameter gets no reconciliation.
            return mergeKeySceneTypeMap.getOrDefault(mergeKey, 0);
        } else {
            int sceneType = controlTracePlanRecordSort.getSceneType(current);
            mergeKeySceneTypeMap.put(controlExecuteParam.getUniqueId(), sceneType);
            return sceneType;
        }
    }


    /**
     * 预占退回（情况三）当前预占记录关联的预占退回记录追加在同一单据预占记录
     */
    private void existsUpperBillOccupy(PlanExecuteRecord currentPlanExecuteRecord, ControlUpdateInfo controlUpdateInfo) {
        // 预扣减、预占记录
        ControlTracePlanRecordSort controlTracePlanRecordSort = getCurrentPreWriteNeedRecords(currentPlanExecuteRecord);

        // This amount must be spread over the upstream records. For example, with 100 waiting and
        // suitable records holding 60 and then 80 unreleased: the first is released fully and 40
        // remains, then 40 of the second is released and the loop stops.
        BigDecimal waitReleaseAmt = currentPlanExecuteRecord.getActAmount();
        // The same AtomicBoolean instance is passed to every getSuitRecord call, so any value
        // stored in it carries over to the next lookup.
        AtomicBoolean sameDim = new AtomicBoolean(false);
        while (waitReleaseAmt.compareTo(BigDecimal.ZERO) != 0) {
            PlanExecuteRecord suitRecord = controlTracePlanRecordSort.getSuitRecord(currentPlanExecuteRecord, sameDim);
            // The loop also ends here when upstream records cannot cover the whole amount;
            // whatever is left simply stays unreconciled.
            if (suitRecord == null) {
                // 没有可勾稽的记录，结束
                break;
            }
            BigDecimal unReleaseAmt = suitRecord.getUnReleaseAmt();
            // A record with nothing left is skipped without releasing anything or changing the
            // remaining amount.
            if (BigDecimal.ZERO.compareTo(unReleaseAmt) == 0) {
                continue;
            }
            if (BigDecimal.ZERO.compareTo(waitReleaseAmt) == 0) {
                // 此时待勾稽金额为0
                break;
            }
            // The branch is taken when the record's unreleased amount does not exceed what is
            // still waiting. The record is drained completely and the remainder is carried on to
            // the next suitable record.
            if (!controlStrategyDelegate.largeThan(unReleaseAmt, waitReleaseAmt)) {
                releaseOccupyWithHoldingAmt(suitRecord, unReleaseAmt);
                PlanExecuteRecord releasePlanExecuteRecord = controlStrategyDelegate.getReleasePlanExecuteRecord(currentPlanExecuteRecord, suitRecord, PlanExecuteOpType.PRE_OCCUPY_RELEASE, unReleaseAmt);
                controlUpdateInfo.addSavePlanExecuteRecord(releasePlanExecuteRecord);
                suitRecord.setUnReleaseAmt(BigDecimal.ZERO);
                // Keeps the sort's view in step, so the next getSuitRecord call sees the new
                // unreleased amount.
                controlTracePlanRecordSort.updateRecord(suitRecord);
                waitReleaseAmt = waitReleaseAmt.subtract(unReleaseAmt);
            } else {
                // Only the waiting part is released here, and the loop ends because nothing is
                // left to spread.
                releaseOccupyWithHoldingAmt(suitRecord, waitReleaseAmt);
                PlanExecuteRecord releasePlanExecuteRecord = controlStrategyDelegate.getReleasePlanExecuteRecord(currentPlanExecuteRecord, suitRecord, PlanExecuteOpType.PRE_OCCUPY_RELEASE, waitReleaseAmt);
                controlUpdateInfo.addSavePlanExecuteRecord(releasePlanExecuteRecord);
                suitRecord.updateUnReleaseAmt(waitReleaseAmt);
                controlTracePlanRecordSort.updateRecord(suitRecord);
                break;
            }
        }
    }

    /**
     * 同一单据的记录按照情况1,情况2来勾稽
     */
    private void sameBillOccupy(PlanExecuteRecord planExecuteRecord, ControlUpdateInfo controlUpdateInfo, ControlTracePlanRecordSort controlTracePlanRecordSort, Consumer<PlanExecuteRecord> callBack) {
        // Collects the current bill's pre-occupy write, release and delete records that are not
        // already temporarily consumed, grouped by execute status and then operation type.
        // Deletes, releases and writes still in withholding status are each cancelled first. Then
        // every successful, undeleted write that still has an unreleased amount is handed to the
        // callback.
        Map<PlanExecuteStatus, Map<PlanExecuteOpType, List<PlanExecuteRecord>>> planExecuteStatusMapMap = controlTracePlanRecordSort.getCurrentByExecuteOps(planExecuteRecord,
                        PlanExecuteOpType.PRE_OCCUPY_WRITE,
                        PlanExecuteOpType.PRE_OCCUPY_RELEASE,
                        PlanExecuteOpType.PRE_OCCUPY_DELETE)
                .values().stream()
                .flatMap(Collection::stream)
                .filter(PlanExecuteRecord::isNotTempConsume)
                .collect(Collectors.groupingBy(PlanExecuteRecord::getExecuteStatus, Collectors.groupingBy(PlanExecuteRecord::getExecuteOpType)));

        List<PlanExecuteRecord> withHoldingDeleteRecordList = planExecuteStatusMapMap.getOrDefault(PlanExecuteStatus.WITHHOLDING, Collections.emptyMap()).getOrDefault(PlanExecuteOpType.PRE_OCCUPY_DELETE, Collections.emptyList());
        if (EmptyUtil.isNoEmpty(withHoldingDeleteRecordList)) {
            // 作废预扣减记录
            logger.info("存在预扣减状态下的预占删除，作废预扣减状态下的预占删除记录：{}。。。。", withHoldingDeleteRecordList);
            cancelWithHoldingRecordAndAfresh(planExecuteRecord, withHoldingDeleteRecordList, controlUpdateInfo);
            // Updating the sort after cancelling keeps later lookups from treating these records
            // as live.
            withHoldingDeleteRecordList.stream().forEach(controlTracePlanRecordSort::updateRecord);
        }

        List<PlanExecuteRecord> withHoldingReleaseRecordList = planExecuteStatusMapMap.getOrDefault(PlanExecuteStatus.WITHHOLDING, Collections.emptyMap()).getOrDefault(PlanExecuteOpType.PRE_OCCUPY_RELEASE, Collections.emptyList());
        if (EmptyUtil.isNoEmpty(withHoldingReleaseRecordList)) {
            // 作废预扣减记录
            logger.info("存在预扣减状态下的预占释放，作废预扣减状态下的预占释放记录:{}", withHoldingReleaseRecordList);
            cancelWithHoldingRecordAndAfresh(planExecuteRecord, withHoldingReleaseRecordList, controlUpdateInfo);
            withHoldingReleaseRecordList.stream().forEach(controlTracePlanRecordSort::updateRecord);
        }

        List<PlanExecuteRecord> withHoldingPlanExecuteRecordList = planExecuteStatusMapMap.getOrDefault(PlanExecuteStatus.WITHHOLDING, Collections.emptyMap()).getOrDefault(PlanExecuteOpType.PRE_OCCUPY_WRITE, Collections.emptyList());
        if (EmptyUtil.isNoEmpty(withHoldingPlanExecuteRecordList)) {
            // 作废预扣减记录
            logger.info("存在预扣减状态下的预占写入记录：{},尚未成功消费，作废", withHoldingPlanExecuteRecordList);
            cancelWithHoldingRecordAndAfresh(planExecuteRecord, withHoldingPlanExecuteRecordList, controlUpdateInfo);
            withHoldingPlanExecuteRecordList.stream().forEach(controlTracePlanRecordSort::updateRecord);
        }

        // Only successful writes are reconciled. When there are none, or none has an unreleased
        // amount left, the method ends after the cancellations.
        List<PlanExecuteRecord> historyOccupyWriteRecordList = planExecuteStatusMapMap.getOrDefault(PlanExecuteStatus.SUCCESSFUL, Collections.emptyMap()).getOrDefault(PlanExecuteOpType.PRE_OCCUPY_WRITE, Collections.emptyList());
        if (EmptyUtil.isEmpty(historyOccupyWriteRecordList)) {
            return;
        }
        List<PlanExecuteRecord> unReleasePlanExecuteRecords = historyOccupyWriteRecordList.stream()
                .filter(p -> !p.getDeleteStatus())
                .filter(p -> p.getUnReleaseAmt().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.toList());
        if (EmptyUtil.isEmpty(unReleasePlanExecuteRecords)) {
            return;
        }
        // The callback is the delete action for scene 1 or the release action for scene 2, and
        // each processed record is then refreshed in the sort.
        unReleasePlanExecuteRecords.stream().forEach(p -> {
            callBack.accept(p);
            controlTracePlanRecordSort.updateRecord(p);
        });
    }

    /**
     * 情况1勾稽：作废预占增减的占用金额，当前存在预占退回记录金额，则退回
     */
    private Consumer<PlanExecuteRecord> deletePlanExecuteRecord(PlanExecuteRecord planExecuteRecord, ControlUpdateInfo controlUpdateInfo) {
        // Releases the old record's full actual amount from withholding and adds a
        // PRE_OCCUPY_DELETE record linked to the current one. The old record is marked temporarily
        // consumed, so the isNotTempConsume filter in sameBillOccupy excludes it from later
        // reconciliations.
        return waitDeleteRecord -> {
            releaseOccupyWithHoldingAmt(waitDeleteRecord);
            PlanExecuteRecord releasePlanExecuteRecord = controlStrategyDelegate.getReleasePlanExecuteRecord(planExecuteRecord, waitDeleteRecord, PlanExecuteOpType.PRE_OCCUPY_DELETE);
            controlUpdateInfo.addSavePlanExecuteRecord(releasePlanExecuteRecord);

            // 关联记录id写入
            waitDeleteRecord.setRelateRecordId(planExecuteRecord.getId());
            // 勾稽完毕，标记，不再用于勾稽
            waitDeleteRecord.markTempConsume();
            controlUpdateInfo.addUpdatePlanExecuteRecord(waitDeleteRecord);
        };
    }

    /**
     * 情况二勾稽：重新计算可释放金额，新增扣减预占记录，并减去金额
     */
    private Consumer<PlanExecuteRecord> releaseOccupyPlanExecuteRecord(PlanExecuteRecord planExecuteRecord, ControlUpdateInfo controlUpdateInfo) {
        // Releases the old record's full actual amount and saves a PRE_OCCUPY_RELEASE record. The
        // release record is built before the unreleased amount is reduced, so it sees the original
        // value. For example, an actual amount of 100 with 100 unreleased ends at 0 unreleased.
        return waitReleaseRecord -> {
            releaseOccupyWithHoldingAmt(waitReleaseRecord);
            PlanExecuteRecord releasePlanExecuteRecord = controlStrategyDelegate.getReleasePlanExecuteRecord(planExecuteRecord, waitReleaseRecord, PlanExecuteOpType.PRE_OCCUPY_RELEASE);
            // The old record is changed in memory here; sameBillOccupy then passes it to the
            // sort's updateRecord.
            waitReleaseRecord.setUnReleaseAmt(waitReleaseRecord.getUnReleaseAmt().subtract(waitReleaseRecord.getActAmount()));
            controlUpdateInfo.addSavePlanExecuteRecord(releasePlanExecuteRecord);
        };
    }

    /**
     * Each withholding record gives back its full actual amount, is flagged deleted, is linked to
     * the current record's id and is queued for update.
     */
    private void cancelWithHoldingRecordAndAfresh(PlanExecuteRecord planExecuteRecord, List<PlanExecuteRecord> withHoldingPlanExecuteRecordList, ControlUpdateInfo controlUpdateInfo) {
        for (PlanExecuteRecord withHoldingRecord : withHoldingPlanExecuteRecordList) {
            releaseOccupyWithHoldingAmt(withHoldingRecord);
            withHoldingRecord.setDeleteStatus(Boolean.TRUE);
            withHoldingRecord.setRelateRecordId(planExecuteRecord.getId());
            controlUpdateInfo.addUpdatePlanExecuteRecord(withHoldingRecord);
        }
    }

    /**
     * Releases the record's whole actual amount.
     */
    private void releaseOccupyWithHoldingAmt(PlanExecuteRecord withHoldingRecord) {
        releaseOccupyWithHoldingAmt(withHoldingRecord, withHoldingRecord.getActAmount());
    }

    /**
     * Every release from this class goes through the delegate's withholding update with both flags
     * set to true.
     */
    private void releaseOccupyWithHoldingAmt(PlanExecuteRecord withHoldingRecord, BigDecimal waitReleaseAmt) {
        controlStrategyDelegate.updateWithHoldingAmt(withHoldingRecord, waitReleaseAmt, true, true);
    }


    /**
     * Classifies from raw trace records. 0 means there is no pre-occupy write. 1 means writes only
     * from the current bill under the current operation name, and 2 means the current bill under
     * another or several operation names. 3 means writes from another single bill or from more
     * than one bill.
     */
    @Deprecated
    private int checkSceneType(List<PlanExecuteRecord> tracePlanExecuteRecordList, PlanExecuteRecord currPlanExecuteRecord) {
        //情况0 没有预占记录，情况1 是同业务单据 预占   情况2 是同业务单据 预占释放  情况3 是不同单据的预占释放
        if (EmptyUtil.isEmpty(tracePlanExecuteRecordList)) {
            return 0;
        }
        // Only pre-occupy writes count; a trace with just releases or deletes yields 0.
        List<PlanExecuteRecord> that = tracePlanExecuteRecordList.stream().filter(item -> item.getExecuteOpType() == PlanExecuteOpType.PRE_OCCUPY_WRITE).collect(Collectors.toList());
        if (EmptyUtil.isEmpty(that)) {
            return 0;
        }
        String bizOpName = currPlanExecuteRecord.getBizOpName();
        Long billId = currPlanExecuteRecord.getBillBizInfo().getBillId();
        int checkResult = 0;
        Map<Long, Map<String, List<PlanExecuteRecord>>> checkRecord = that.stream().filter(Objects::nonNull)
                .collect(Collectors.groupingBy(billInfo -> billInfo.getBillBizInfo().getBillId(), Collectors.groupingBy(o -> o.getBizOpName())));
        // With one bill in the grouping, the scene depends on whether that bill is the current one
        // and on how many operation names it has.
        if (checkRecord.size() == 1) {
            if (!checkRecord.containsKey(billId)) {
                //情况3 是不同单据的预占 直接计算金额并记录
                return 3;
            }
            Set<Map.Entry<Long, Map<String, List<PlanExecuteRecord>>>> entries = checkRecord.entrySet();
            Map.Entry<Long, Map<String, List<PlanExecuteRecord>>> billMapEntry = entries.stream().filter(Objects::nonNull).findFirst().orElse(null);
            if(billMapEntry == null){
                return checkResult;
            }
            Map<String, List<PlanExecuteRecord>> billMapEntryValue = billMapEntry.getValue();
            if (billMapEntryValue.size() == 1) {
                //同一操作为情况1，否则为情况2 是同一单据的预占释放
                checkResult = billMapEntryValue.containsKey(bizOpName) ? 1 : 2;
            }
            if (billMapEntryValue.size() > 1) {
                //属于情况2 是同一单据的预占释放
                checkResult = 2;
            }
        }
        // With several bills the scene is 3, even if the current bill is among them.
        if (checkRecord.size() > 1) {
            //既包含当前单据，也包含其他单据 情况3不同单据的预占释放
            checkResult = 3;
        }
        return checkResult;
    }

    /**
     * Builds a fresh sort from the context's trace for the record's billId#systemId key, separate
     * from the sort that handleRecord created for scene detection.
     */
    private ControlTracePlanRecordSort getCurrentPreWriteNeedRecords(PlanExecuteRecord currentPlanExecuteRecord) {
        BillBizInfo billBizInfo = currentPlanExecuteRecord.getBillBizInfo();
        String key = String.join("#", billBizInfo.getBillId().toString(), currentPlanExecuteRecord.getSystemId().toString());
        Map<String, List<ControlTraceInfo>> controlTraceInfoMap = controlContext.getControlTraceInfoMap();
        List<ControlTraceInfo> controlTraceInfoList = controlTraceInfoMap.get(key);
        // 本次单据链上所有 控制过的 正常业务数据，包含预占、配置、占用、处理(且预占未释放)
        return controlStrategyDelegate.sortedExecuteRecord(controlTraceInfoList, key);
    }


    /**
     * Checks each parameter in ascending order of actual amount and returns at the first failure.
     * Before each check, upstream unreleased pre-occupations of the same bill are released in a
     * copy of the locked-amount cache, so these adjustments never touch the context's own cache.
     */
    private ControlResult checkControlStrategy() {
        logger.info("开始校验控制策略。。。");
        // 按照预占金额升序排列
        List<ControlExecuteParam> controlExecuteParamList = new ArrayList<>(controlContext.getControlExecuteParamList());
        // The sort runs on a copy of the context's list, so handleRecord still walks the
        // parameters in their original order.
        Collections.sort(controlExecuteParamList, Comparator.comparing(ControlExecuteParam::getActAmount));

        // 当前锁定的控制金额
        ControlAmountCache controlAmountCache = controlContext.getControlAmountCache();
        // 控制链详细数据
        Map<String, List<ControlTraceInfo>> controlTraceInfoMap = controlContext.getControlTraceInfoMap();
        ControlResult controlResult = new ControlResult();
        ControlAmountCache copy = controlAmountCache.copy();
        // Shared across all parameters, so an unreleased pre-occupy record is released at most
        // once even when several parameters belong to the same bill.
        Set<Long> releasedRecordIds = new HashSet<>(128);
        for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
            ReportData reportData = controlExecuteParam.getReportData();
            Long reportOrgId = controlExecuteParam.getReportOrgId();
            BillMatchRule matchRule = controlExecuteParam.getMatchRule();
            FundPlanSystem system = controlContext.getSystem(matchRule.getSystemId());
            Dimension periodDim = system.getMainDimensionByDimType(DimensionType.PERIOD);
            Object currPeriodMemberId = reportData.getDimValByDimType(DimensionType.PERIOD, null);
            // The report data's period member must exist in the system's period dimension;
            // otherwise get() throws NoSuchElementException.
            PeriodMember currPeriodMember = (PeriodMember) periodDim.getAllDimMemberList().stream()
                    .filter(item -> item.getId().equals(currPeriodMemberId)).findFirst().get();
            // The result can be null, in which case releaseUpperOccupy does nothing for this
            // parameter.
            ControlStrategy controlStrategy = controlContext.getControlStrategy(matchRule.getSystemId(), currPeriodMember.getPeriodTypeId(), reportOrgId);
            List<ReportData> relateReportDataList = controlExecuteParam.getRelateReportDataList();

            // The copy is initialised with this parameter's related data for its system before
            // releases and the check adjust its lock amounts.
            copy.init(relateReportDataList, system.getId());

            // The index covers every related report data item, because the predicate accepts all
            // of them.
            QueryIndexInfo<Long, ReportData> dataQueryIndexInfo = QueryIndexInfoMapGenerator.buildReportDataIndex(
                    relateReportDataList, controlContext.getSystem(controlExecuteParam.getSystemId()), rd -> true
            );

            BillBizInfo billBizInfo = controlExecuteParam.getBillBizInfo();

            String key = String.join("#", billBizInfo.getBillId().toString(), controlExecuteParam.getSystemId().toString());
            List<ControlTraceInfo> controlTraceInfoList = controlTraceInfoMap.getOrDefault(key, Collections.emptyList());

            // Selects the bill's undeleted pre-occupy writes of the same report type that still
            // have a positive unreleased amount. Set.add returns false for an id already taken, so
            // a record claimed by an earlier parameter is skipped.
            List<PlanExecuteRecord> notCompleteReleaseOccupyRecordList = controlTraceInfoList.stream()
                    .map(ControlTraceInfo::getExecuteRecordList)
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .filter(Objects::nonNull)
                    .filter(p -> !p.getDeleteStatus())
                    .filter(p -> Objects.equals(p.getReportTypeId(), controlExecuteParam.getReportTypeId()))
                    .filter(p -> p.getExecuteOpType() == PlanExecuteOpType.PRE_OCCUPY_WRITE)
                    .filter(p -> p.getUnReleaseAmt().compareTo(BigDecimal.ZERO) > 0)
                    .filter(p -> releasedRecordIds.add(p.getId()))
                    .collect(Collectors.toList());

            releaseUpperOccupy(dataQueryIndexInfo, notCompleteReleaseOccupyRecordList, controlStrategy, copy);
            // 按匹配到的明细维度筛选参与校验的维度
            Set<Long> dimensionIds = controlExecuteParam.getDetailMatchInfo().keySet().stream()
                    .map(TemplateDim::getDimensionId)
                    .collect(Collectors.toSet());
            // Only dimensions named by the detail match take part in the check, kept in the
            // system's own dimension order.
            List<Dimension> dimensionList = system.getDimList().stream()
                    .filter(d -> dimensionIds.contains(d.getId()))
                    .collect(Collectors.toList());
            // The real amount is the parameter's execute amount, and the hold amount is what other
            // writers added concurrently, which is filled in before a re-check.
            FpmOperateResult<ControlParamResultDTO> operateResult =
                    controlService.checkByStrategy(ControlParamDTO.builder()
                    .controlStrategy(controlStrategy)
                    .billBizInfo(billBizInfo)
                    .realAmount(controlExecuteParam.getExecuteActAmount())
                    .holdAmount(controlExecuteParam.getConcurrentWriteAmt())
                    .currPeriodMember(currPeriodMember)
                    .reportData(reportData)
                    .relReportDataList(relateReportDataList)
                    .fundPlanSystem(system)
                    .accurateMatch(controlExecuteParam.isAccurateMatch())
                    .matchedDimensions(dimensionList)
                    .template(controlStrategyDelegate.getReportById(reportData.getReportId()).getTemplate())
                    .controlAmountCache(copy)
                    .relateReportDataQueryIndexInfo(dataQueryIndexInfo)
                    .detailControlInfo(controlContext.getControlStrategyDetailControlInfo().getDetailControlInfo(controlExecuteParam))
                    .controlStrategyDelegate(controlStrategyDelegate)
                    .build()
            );
            // When this returns false, the remaining parameters are not checked and controlResult
            // carries only this failure.
            if (!handleCheckResult(operateResult, controlExecuteParam, controlResult)) {
                // 只要有一个错误，直接中断
                return controlResult;
            }
        }
        return controlResult;
    }


    /**
     * Gives back unreleased pre-occupations by adding their negated amount to each matched report
     * data's lock amount, converted by getReportActAmount. For non-detail templates, the
     * upper-subject consumer also receives the amount. For example, 50 unreleased becomes -50 and
     * lowers the lock amount.
     */
    private void releaseUpperOccupy(QueryIndexInfo<Long, ReportData> dataQueryIndexInfo, List<PlanExecuteRecord> notCompleteReleaseOccupyRecordList, ControlStrategy controlStrategy, ControlAmountCache copy) {
        // Without a strategy nothing is released, even if records were already claimed in the
        // shared id set.
        if (Objects.isNull(controlStrategy)) {
            return;
        }
        if (EmptyUtil.isEmpty(notCompleteReleaseOccupyRecordList)) {
            return;
        }
        BiConsumer<ReportData, BigDecimal> upperSubjectOccupyAmtConsumer = ControlHelper.getUpperSubjectOccupyAmtConsumer(copy, controlStrategy, dataQueryIndexInfo, controlStrategyDelegate);
        for (PlanExecuteRecord notCompleteReleaseOccupyRecord : notCompleteReleaseOccupyRecordList) {
            List<ReportData> matchedReportDataList = notCompleteReleaseOccupyRecord.getMatchedReportDataList();
            // A record without matched report data cannot be applied and is skipped.
            if (EmptyUtil.isEmpty(matchedReportDataList)) {
                continue;
            }
            BigDecimal waitReleaseAmt = notCompleteReleaseOccupyRecord.getUnReleaseAmt().negate();
            for (ReportData matchedReportData : matchedReportDataList) {
                Long reportId = matchedReportData.getReportId();
                Report report = controlStrategyDelegate.getReportById(reportId);
                ReportTemplate template = report.getTemplate();
                Long reportDataId = matchedReportData.getId();
                copy.updateLockAmount(reportDataId, matchedReportData.getReportActAmount(waitReleaseAmt));
                // Detail-template data stops here, so only non-detail report data reaches the
                // upper-subject consumer.
                if (template.getTemplateType() == TemplateType.DETAIL) {
                    continue;
                }
                upperSubjectOccupyAmtConsumer.accept(matchedReportData, waitReleaseAmt);
            }
        }
    }


    /**
     * Returns false, which stops further checks, when the service call fails (stored as a general
     * error) or the strategy check fails (stored per bill id). Any other result returns true, and
     * when it carries a warning a message is also queued for the report's people.
     */
    private boolean handleCheckResult(FpmOperateResult<ControlParamResultDTO> operateResult, ControlExecuteParam controlExecuteParam, ControlResult controlResult) {
        BillBizInfo billBizInfo = controlExecuteParam.getBillBizInfo();
        if (!operateResult.isSuccess()) {
            String errorMessage = operateResult.getMessageList().stream().collect(Collectors.joining(";"));
            logger.error(errorMessage);
            // A service failure is recorded as one general message joining all messages with ";".
            controlResult.setErrMsg(errorMessage);
            return false;
        }
        ControlParamResultDTO controlParamResultDTO = operateResult.getData();
        // 校验不通过
        if (!controlParamResultDTO.isSuccess()) {
            logger.info("业务单据类型：{}，业务单据编号：{} 执行控制检查失败，失败原因：{}", billBizInfo.getEntityType(), billBizInfo.getBillNo(), controlParamResultDTO.getErrorMessageList());
            // A strategy failure is keyed by bill id, and fillDataOrMessage turns it into a failed
            // result.
            controlResult.addErrMsg(billBizInfo.getBillId(), controlParamResultDTO.getErrorMessageList().stream().collect(Collectors.joining(";")));
            return false;
        }


        // 可用余额预警。
        if (!controlParamResultDTO.isWarn()) {
            return true;
        }
        logger.info("业务单据类型：{}，业务单据编号：{} 余额预警", billBizInfo.getEntityType(), billBizInfo.getBillNo(), controlParamResultDTO.getWarnMessageList());
        ReportData reportData = controlExecuteParam.getReportData();
        Set<Long> userIds = getUserIds(reportData.getReportId());
        logger.info("发送消息人员：{}", userIds);
        // The message is only queued here; validate sends it after the final result is known to be
        // a success.
        warnMessageList.add(MessageParam.builder()
                .userIds(userIds)
                .title(ResManager.loadKDString("资金计划可用余额不足提醒，请尽快查看和处理。", "PreOccupyControlExecuteStrategy_0", "tmc-fpm-business"))
                .tag(ResManager.loadKDString("资金计划控制策略校验结果", "PreOccupyControlExecuteStrategy_1", "tmc-fpm-business"))
                .tplScene("fpm_control_available_warn")
                .entityName("fpm_report")
                .warpMessage(messageInfo -> messageInfo.setContent(controlParamResultDTO.getWarnMessageList().stream().collect(Collectors.joining(";"))))
                .build());
        return true;
    }


    /**
     * Returns the report's auditor and informant ids; a set means a person holding both roles gets
     * one message. When the report cannot be found, the set is empty.
     */
    private Set<Long> getUserIds(Long reportId) {
        Report report = controlStrategyDelegate.getReportById(reportId);
        if (Objects.isNull(report)) {
            return Collections.emptySet();
        }
        Set<Long> userIds = new HashSet<>(2);
        userIds.add(report.getAuditErId());
        userIds.add(report.getInformantErId());
        return userIds;
    }


}

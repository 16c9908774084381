/*
 * Releases the amount locked by a pre-occupation record that is being cancelled, then re-checks
 * the control strategy for each pre-occupy release record linked to it. beforeDoControl runs first
 * and fills each param's related report data list; validate relies on that list to seed a shared
 * copy of the amount cache and to build a lookup index. For each param, validate subtracts the
 * original record's unreleased amount from that copy, then runs checkByStrategy for every release
 * record with its amount negated. handleCheckResult turns failures into an error result and
 * collects balance warnings in warnMessageList, which validate sends and clears after each param.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.ControlAmountCache;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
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
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.domain.service.IControlService;
import kd.tmc.fpm.business.domain.service.impl.ControlService;
import kd.tmc.fpm.business.helper.ControlHelper;
import kd.tmc.fpm.business.helper.ControlMetricCalculateHelper;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.dto.ReportNeedPropDTO;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.business.mvc.service.IRelateReportDataManager;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.dto.ControlParamDTO;
import kd.tmc.fpm.business.mvc.service.dto.ControlParamResultDTO;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;
import kd.tmc.fpm.business.utils.CommonUtils;
import kd.tmc.fpm.business.utils.MessageHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 预占取消控制执行策略
 *  释放待取消预占记录所占用的金额，并对关联的释放预占记录重新进行控制策略校验；
 *  尚为预扣减状态的预占记录不做控制策略校验。
 */
public class PreOccupyCancelControlExecuteStrategy extends ActualCancelControlExecuteStrategy {

    /**
     * Runs the strategy check for each release record in validate.
     */
    private IControlService controlService = new ControlService();

    /**
     * Used only by getUserIds to load a report's auditor and informant ids for warning messages.
     */
    private IReportRepository reportRepository = new ReportRepository();

    /**
     * Shared between handleCheckResult, which appends warnings, and validate, which sends and
     * clears them after each param. It starts empty for every strategy instance.
     */
    private List<MessageParam> warnMessageList;

    public PreOccupyCancelControlExecuteStrategy(ControlContext controlContext) {
        super(controlContext);
        // Initial capacity is a quarter of the param count, rounded down. For example, 8 params
        // give 2 and 3 params give 0; the list still grows as needed.
        warnMessageList = new ArrayList<>(controlContext.getControlExecuteParamList().size()/4);
    }

    /**
     * Builds, per param, the report data that validate works on. It merges the param's matched
     * data, the original record's matched data and every related record's matched data, then adds
     * the data related to those and the optional maybe-needed data. A param with no related
     * records stops before the set call, so this method leaves its related list unchanged.
     */
    @Override
    public void beforeDoControl() {
        logger.info("初始化关联数据管理器。。。。");
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
        IRelateReportDataManager relateReportDataManager = controlContext.getRelateReportDataManager();
        for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
            List<ReportData> sourceReportDataList = new ArrayList<>(16);
            List<ReportData> matchedReportDataList = controlExecuteParam.getMatchedReportDataList();
            sourceReportDataList.addAll(matchedReportDataList);

            //增加对于原始执行记录所匹配到的数据
            PlanExecuteRecord originalPlanExecuteRecord = controlExecuteParam.getOriginalPlanExecuteRecord();
            if(Objects.nonNull(originalPlanExecuteRecord)){
                sourceReportDataList.addAll(originalPlanExecuteRecord.getMatchedReportDataList());
            }
            List<PlanExecuteRecord> relatePlanExecuteRecordList = controlExecuteParam.getRelatePlanExecuteRecordList();
            if(EmptyUtil.isEmpty(relatePlanExecuteRecordList)){
                continue;
            }

            //增加所有执行记录匹配到的数据
            relatePlanExecuteRecordList
                    .stream()
                    .map(PlanExecuteRecord::getMatchedReportDataList)
                    .filter(Objects::nonNull)
                    .forEach(sourceReportDataList::addAll);

            // Removes duplicates by report data id and keeps the first one seen. For example, ids
            // 5, 7, 5 leave two entries. The result order follows the map rather than the input.
            sourceReportDataList = sourceReportDataList
                    .stream()
                    .collect(Collectors.toMap(ReportData::getId, Function.identity(),(a,b) ->a))
                    .entrySet()
                    .stream()
                    .map(Map.Entry::getValue)
                    .collect(Collectors.toList());

            List<ReportData> relateReportDataList = relateReportDataManager.getRelateReportDataListBySourceCanDiff(sourceReportDataList);
            //补充sourceReportDataList中的所有数据
            relateReportDataList.addAll(sourceReportDataList);
            //加上可能需要控制的数据
            relateReportDataList.addAll(controlExecuteParam.getOptionalMaybeNeedReportDataList());
            // De-duplicates by id a second time, because the related, source and optional lists
            // can share rows.
            controlExecuteParam.setRelateReportDataList(CommonUtils.getDistinctList(relateReportDataList, ReportData::getId));
        }


    }

    /**
     * Stops at the first param whose release records fail the check and returns an error that
     * carries controlResult. Success is returned only when every param passes or is skipped.
     */
    @Override
    public FpmOperateResult<ControlResult> validate() {
        try{
            // Paired with the remove in the finally block, so the set state is cleared on an early
            // error return and on an exception too.
            ControlMetricCalculateHelper.set();
            List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
            ControlAmountCache controlAmountCache = controlContext.getControlAmountCache();
            // Checks run against this copy, not the context's cache. The copy is shared by every
            // param in the loop, so an amount released for one param is visible to the params that
            // follow.
            ControlAmountCache copy = controlAmountCache.copy();
            ControlResult controlResult = new ControlResult();
            logger.info("准备执行控制策略校验。。。。。");
            for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
                PlanExecuteRecord originalPlanExecuteRecord = controlExecuteParam.getOriginalPlanExecuteRecord();
                // The original record must be non-null here. A record still in the withholding
                // state skips the release and the check.
                if(originalPlanExecuteRecord.getExecuteStatus() == PlanExecuteStatus.WITHHOLDING){
                    logger.info("待取消的预占记录尚为预扣减状态，可以直接进行删除，不需要做控制策略校验。。。");
                    continue;
                }
                // The copy is re-initialised from the related data only when the param has related
                // records. Otherwise it keeps the amounts left by earlier params.
                if(EmptyUtil.isNoEmpty(controlExecuteParam.getRelatePlanExecuteRecordList())) {
                    //设置金额的当前快照
                    copy.init(controlExecuteParam.getRelateReportDataList(),controlExecuteParam.getSystemId());
                }
                // Indexes every related row, because the predicate accepts all rows. The same
                // index is used for the release and for each check.
                QueryIndexInfo<Long, ReportData> dataQueryIndexInfo = QueryIndexInfoMapGenerator.buildReportDataIndex(controlExecuteParam.getRelateReportDataList(),controlContext.getSystem(controlExecuteParam.getSystemId()),rd -> true);
                FundPlanSystem fundPlanSystem = controlContext.getSystem(controlExecuteParam.getSystemId());
                ReportData reportData = controlExecuteParam.getReportData();
                Object currPeriodMemberId = reportData.getDimValByDimType(DimensionType.PERIOD,null);
                //根据期间类型及组织获取对应控制策略
                Dimension periodDim = fundPlanSystem.getMainDimensionByDimType(DimensionType.PERIOD);
                // The report data's period member must appear in the system's main period
                // dimension; otherwise get() throws.
                PeriodMember currPeriodMember = (PeriodMember) periodDim.getAllDimMemberList().stream().filter(item -> item.getId().equals(currPeriodMemberId)).findFirst().get();
                Long currOrgMemberId = (Long) reportData.getDimValByDimType(DimensionType.ORG, null);
                // The strategy is chosen by system, period type and org. If none is found,
                // releaseCurrentOccupy returns without releasing anything, but the checks below
                // still run with a null strategy.
                ControlStrategy controlStrategy = controlContext.getControlStrategy(controlExecuteParam.getSystemId(), currPeriodMember.getPeriodTypeId(), currOrgMemberId);
                //释放待取消预占记录的占用金额
                releaseCurrentOccupy(dataQueryIndexInfo, Collections.singletonList(originalPlanExecuteRecord),controlStrategy,copy);
                // The release above has already reduced the copy, so the following checks see the
                // freed amount.
                List<PlanExecuteRecord> relatePlanExecuteRecordList = controlExecuteParam.getRelatePlanExecuteRecordList();
                if(EmptyUtil.isEmpty(relatePlanExecuteRecordList)){
                    logger.info("没有关联的执行记录，不需要重新预占。。。。");
                    continue;
                }
                // Only records whose op type is PRE_OCCUPY_RELEASE are re-checked. Records with
                // any other op type in the related list are ignored.
                Map<PlanExecuteOpType, List<PlanExecuteRecord>> executeOpTypeListMap = relatePlanExecuteRecordList
                        .stream()
                        .collect(Collectors.groupingBy(PlanExecuteRecord::getExecuteOpType));
                List<PlanExecuteRecord> releasedPlanExecuteRecordList = executeOpTypeListMap.getOrDefault(PlanExecuteOpType.PRE_OCCUPY_RELEASE, Collections.emptyList());
                if(EmptyUtil.isEmpty(releasedPlanExecuteRecordList)){
                    logger.info("关联记录中没有释放预占记录，不需要重新预占。。。。。");
                    continue;
                }

                // Each release record is checked as a negative amount. For example, an actAmount
                // of 100 is passed as a realAmount of -100, against the shared copy and index.
                for (PlanExecuteRecord waitReleasedPlanExecuteRecord :  releasedPlanExecuteRecordList){
                    ReportData rd = waitReleasedPlanExecuteRecord.getReportData();
                    FpmOperateResult<ControlParamResultDTO> operateResult = controlService.checkByStrategy(ControlParamDTO.builder()
                            .controlStrategy(controlStrategy)
                            .billBizInfo(controlExecuteParam.getBillBizInfo())
                            //校验时，取消需要修改为负向金额
                            .realAmount(waitReleasedPlanExecuteRecord.getActAmount().negate())
                            .currPeriodMember(currPeriodMember).reportData(rd)
                            .relReportDataList(controlExecuteParam.getRelateReportDataList())
                            .fundPlanSystem(fundPlanSystem)
                            .accurateMatch(waitReleasedPlanExecuteRecord.isAccurateMatch())
                            .matchedDimensions(getMatchedDimensions(waitReleasedPlanExecuteRecord))
                            .template(controlStrategyDelegate.getReportById(rd.getReportId()).getTemplate())
                            .controlAmountCache(copy)
                            .relateReportDataQueryIndexInfo(dataQueryIndexInfo)
                            .detailControlInfo(controlContext.getControlStrategyDetailControlInfo().getDetailControlInfo(controlExecuteParam))
                            .controlStrategyDelegate(controlStrategyDelegate)
                            .build());
                    // The first failing record ends the whole validation. Warnings already
                    // collected for this param are then not sent.
                    if(!handleCheckResult(operateResult, controlExecuteParam,controlResult)){
                        FpmOperateResult<ControlResult> error = FpmOperateResult.error(controlResult.getErrMsg());
                        error.setData(controlResult);
                        return error;
                    }
                }
                //发送余额预警消息
                if(EmptyUtil.isNoEmpty(warnMessageList)){
                    // Sent once per param, after all of its release records pass; the sent ones
                    // are cleared so the next param does not send them again.
                    MessageHelper.batchSendMessageByTemplate(warnMessageList);
                    // Cleared after sending so that the next param does not send the same messages
                    // again.
                    warnMessageList.clear();
                }
            }
        }finally {
            // Runs on every exit path, including the early error return inside the loop.
            ControlMetricCalculateHelper.remove();
        }
        return FpmOperateResult.success();
    }

    /**
     * For each record, takes the negated unreleased amount (an unreleased 300 becomes -300). It
     * applies that amount to the lock amount of every matched report data, converted by
     * getReportActAmount for that row. Records with no matched data are skipped.
     */
    private void releaseCurrentOccupy(QueryIndexInfo<Long, ReportData> dataQueryIndexInfo,
                                      List<PlanExecuteRecord> notCompleteReleaseOccupyRecordList,
                                      ControlStrategy controlStrategy,ControlAmountCache copy) {
        // Without a strategy, nothing is released, so the copy keeps the cancelled record's
        // occupied amount.
        if(Objects.isNull(controlStrategy)){
            return;
        }
        if(EmptyUtil.isEmpty(notCompleteReleaseOccupyRecordList)){
            return;
        }
        //上级科目占用金额的更新处理
        BiConsumer<ReportData, BigDecimal> upperSubjectOccupyAmtConsumer = ControlHelper.getUpperSubjectOccupyAmtConsumer(copy, controlStrategy, dataQueryIndexInfo,controlStrategyDelegate);
        for (PlanExecuteRecord notCompleteReleaseOccupyRecord : notCompleteReleaseOccupyRecordList) {
            List<ReportData> matchedReportDataList = notCompleteReleaseOccupyRecord.getMatchedReportDataList();
            if(EmptyUtil.isEmpty(matchedReportDataList)){
                continue;
            }
            BigDecimal waitReleaseAmt = notCompleteReleaseOccupyRecord.getUnReleaseAmt().negate();
            for (ReportData matchedReportData : matchedReportDataList) {
                Long reportId = matchedReportData.getReportId();
                Report report = controlStrategyDelegate.getReportById(reportId);
                ReportTemplate template = report.getTemplate();
                Long reportDataId = matchedReportData.getId();
                // The lock change uses the amount converted for this row, while the upper-subject
                // consumer below receives the unconverted amount.
                copy.updateLockAmount(reportDataId, matchedReportData.getReportActAmount(waitReleaseAmt));
                //汇总表数据进行上级科目的预占控制扣减
                if(template.getTemplateType() == TemplateType.DETAIL){
                    continue;
                }
                // Reached only for templates whose type is not DETAIL, so the upper-subject occupy
                // amounts are adjusted only for those reports.
                upperSubjectOccupyAmtConsumer.accept(matchedReportData, waitReleaseAmt);
            }

        }
    }


    /**
     * Returns false in two cases. If the operation itself fails, it stores the messages joined by
     * ";" as the error message. If the check fails, it adds a per-bill error keyed by bill id. A
     * passing check with a warning appends a message to warnMessageList and returns true.
     */
    private boolean handleCheckResult(FpmOperateResult<ControlParamResultDTO> operateResult,
                                      ControlExecuteParam controlExecuteParam, ControlResult controlResult) {
        BillBizInfo billBizInfo = controlExecuteParam.getBillBizInfo();
        if (!operateResult.isSuccess()) {
            String errorMessage = operateResult.getMessageList().stream().collect(Collectors.joining(";"));
            logger.error(errorMessage);
            controlResult.setErrMsg(errorMessage);
            return false;
        }
        ControlParamResultDTO controlParamResultDTO = operateResult.getData();
        if (!controlParamResultDTO.isSuccess()) {
            logger.info("业务单据类型：{}，业务单据编号：{} 执行控制检查失败，失败原因：{}",billBizInfo.getEntityType(), billBizInfo.getBillNo(), controlParamResultDTO.getErrorMessageList());
            controlResult.addErrMsg(billBizInfo.getBillId(), controlParamResultDTO.getErrorMessageList().stream().collect(Collectors.joining(";")));
            return false;
        }
        if (controlParamResultDTO.isWarn()) {
            logger.info("业务单据类型：{}，业务单据编号：{} 余额预警",billBizInfo.getEntityType(), billBizInfo.getBillNo(),controlParamResultDTO.getWarnMessageList());
            ReportData reportData = controlExecuteParam.getReportData();
            //获取填报/审核人员信息及组装消息实体集合用于消息发送
            Set<Long> userIds = getUserIds(new HashMap<>(2),new HashSet<>(1),reportData.getReportId());
            warnMessageList.add(MessageParam.builder().userIds(userIds)
                    .title(ResManager.loadKDString("资金计划可用余额不足提醒，请尽快查看和处理。","PreOccupyCancelControlExecuteStrategy_0","tmc-fpm-business",new Object[0]))
                    .tag(ResManager.loadKDString("资金计划控制策略校验结果","PreOccupyCancelControlExecuteStrategy_1","tmc-fpm-business",new Object[0]))
                    .tplScene("fpm_control_available_warn").entityName("fpm_report")
                    .warpMessage(messageInfo -> messageInfo.setContent(controlParamResultDTO.getWarnMessageList().stream()
                            .collect(Collectors.joining(";"))))
                    .build());
        }
        return true;
    }

    /**
     * Loads reports only when the map is empty, then reads the one for reportId from it. Returns
     * its auditor and informant ids, which collapse to one entry when they are the same user. A
     * null map, no loaded reports or a missing report all give an empty set.
     */
    private Set<Long> getUserIds(Map<Long,Report> reportMap,Set<Long> reportIdSet,Long reportId) {
        //获取填报/审核人员信息
        if(Objects.isNull(reportMap)){
            return Collections.emptySet();
        }
        if(reportMap.size() == 0) {
            ReportNeedPropDTO reportNeedPropDTO = new ReportNeedPropDTO();
            reportNeedPropDTO.setNeedAuditErId(true);
            reportNeedPropDTO.setNeedInformantErId(true);
            reportIdSet.add(reportId);
            // The flags ask the repository to fill in the auditor and informant ids that are read
            // below.
            List<Report> reports = reportRepository.loadSimpleReport(reportIdSet, reportNeedPropDTO);
            if(CollectionUtils.isEmpty(reports)) {
                return Collections.emptySet();
            }
            reportMap.putAll(reports.stream().collect(Collectors.toMap(Report::getId, Function.identity())));
        }
        Report report = reportMap.get(reportId);
        if(Objects.isNull(report)) {
            return Collections.emptySet();
        }
        Set<Long> userIds = new HashSet<>(2);
        userIds.add(report.getAuditErId());
        userIds.add(report.getInformantErId());
        return userIds;
    }

    /**
     * Detail dimension ids are wrapped as new Dimension objects that carry only the DETAILDIM type
     * and the id. Float ids are matched against the system's main dimensions, and ids with no
     * match are dropped. With no float ids, the system is never looked up.
     */
    private Collection<Dimension> getMatchedDimensions(PlanExecuteRecord planExecuteRecord) {
        Collection<Dimension> matchedDimensions = new ArrayList<>(16);
        List<Long> detailMatchedDimIdS = planExecuteRecord.getDetailMatchedDimIdS();
        if(CollectionUtils.isNotEmpty(detailMatchedDimIdS)){
            matchedDimensions.addAll(detailMatchedDimIdS
                    .stream()
                    .map(dimensionId -> getDimension(DimensionType.DETAILDIM, dimensionId))
                    .collect(Collectors.toList()));
        }
        List<Long> floatMatchedDimIdS = planExecuteRecord.getFloatMatchedDimIdS();
        if(CollectionUtils.isEmpty(floatMatchedDimIdS)){
            return matchedDimensions;
        }
        FundPlanSystem fundPlanSystem = controlContext.getSystem(planExecuteRecord.getSystemId());
        for (Long dimId : floatMatchedDimIdS) {
            List<Dimension> mainDimList = fundPlanSystem.getMainDimList();
            Optional<Dimension> dimensionOptional = mainDimList
                    .stream()
                    .filter(mainDim -> Objects.equals(mainDim.getId(),dimId))
                    .findAny();
            if(dimensionOptional.isPresent()){
                Dimension dimension = dimensionOptional.get();
                matchedDimensions.add(dimension);
            }
        }
        return matchedDimensions;
    }

    /**
     * Returns a bare Dimension with only its type and id set. No other fields are loaded.
     */
    private Dimension getDimension(DimensionType dimensionType, Long dimensionId) {
        Dimension dimension = new Dimension();
        dimension.setDimType(dimensionType);
        dimension.setId(dimensionId);
        return dimension;
    }
}

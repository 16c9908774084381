/*
 * Entry point that turns a bill operation into plan control. createControlContext keeps only the
 * plan systems configured for the operation and builds one parameter per bill and match rule. It
 * then loads the strategies and each bill's control chain, and runs the post-processors in
 * ascending order. control runs the chosen strategy's beforeDoControl and validate, and
 * handleRecord only on success, saving what it returns. queryBalance stops after validate and
 * never saves records or new chain ids.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.db.DB;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.control.ControlBOTPInfo;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.MatchMapping;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.helper.ControlBOTPHelper;
import kd.tmc.fpm.business.helper.ControlStrategyUpdateInfoHelper;
import kd.tmc.fpm.business.mvc.repository.IControlRepository;
import kd.tmc.fpm.business.mvc.repository.IDimensionRepository;
import kd.tmc.fpm.business.mvc.service.IControlExecuteParamPostProcessor;
import kd.tmc.fpm.business.mvc.service.IExecuteTimeService;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.BillDimensionMatchInfo;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;
import kd.tmc.fpm.business.servicefactory.FpmServiceFactory;

/**
 * 计划控制服务：宿主在单据操作时调用。执行时机配置列出该操作的体系，按适用单据的取数规则为每张单据生成控制参数，
 * 后置处理后交给控制策略（匹配、校验、生成执行记录），保存执行记录并更新报表数据的占用额、执行额
 */
public class ControlBizService {

    /**
     * Repositories are obtained from the service factory once per service instance.
     */
    private final IControlRepository controlRepository = FpmServiceFactory.getBizService(IControlRepository.class);
    private final IDimensionRepository dimensionRepository = FpmServiceFactory.getBizService(IDimensionRepository.class);
    private final IExecuteTimeService executeTimeService = new ExecuteTimeServiceImpl();
    /**
     * Sorted by getOrder once, so on every context the lower order runs first.
     */
    private final List<IControlExecuteParamPostProcessor> postProcessorList = Stream.of(new MatchFieldRelateMergeKeyPostProcessor(),
                    new SubjectCheckPostProcessorImpl(), new MultiSourceInfoPostProcessor())
            .sorted(Comparator.comparingInt(IControlExecuteParamPostProcessor::getOrder)).collect(Collectors.toList());

    /**
     * @param operationCode 单据的操作编码
     * @param failover      容错：失败的参数记为失败的执行记录，其余照常控制，总是返回成功；否则有失败即返回失败原因
     */
    public FpmOperateResult<ControlResult> control(String entityType, PlanExecuteOpType opType, String operationCode,
                                                   List<BillBizInfo> billBizInfoList, boolean failover) {
        ControlContext controlContext = createControlContext(entityType, opType, operationCode, billBizInfoList);
        // With no configured system or no bill there are no parameters, so nothing is matched or
        // saved and the result is an empty success.
        if (controlContext.getControlExecuteParamList().isEmpty()) {
            return FpmOperateResult.success(new ControlResult());
        }
        AbstractControlExecuteStrategy strategy = createStrategy(controlContext, failover);
        try {
            strategy.beforeDoControl();
            FpmOperateResult<ControlResult> result = strategy.validate();
            // A failed validation saves nothing; the returned result carries the reasons.
            if (result.isSuccess()) {
                controlRepository.saveControlUpdateInfo(strategy.handleRecord());
            }
            return result;
        } finally {
            // Runs even when validation or saving throws, so the context's update info is
            // completed in every case.
            ControlStrategyUpdateInfoHelper.completeControlUpdateInfo(controlContext);
        }
    }

    /**
     * 余额查询：只匹配并校验匹配结果，不保存
     */
    public FpmOperateResult<ControlResult> queryBalance(String entityType, PlanExecuteOpType opType, String operationCode, List<BillBizInfo> billBizInfoList) {
        // Passes saveTrace as false, so no new control chain id is stored for bills that have
        // none.
        ControlContext controlContext = createControlContext(entityType, opType, operationCode, billBizInfoList, false);
        if (controlContext.getControlExecuteParamList().isEmpty()) {
            return FpmOperateResult.success(new ControlResult());
        }
        // An empty anonymous base strategy supplies the default steps under the wrapping
        // decorator.
        AbstractControlExecuteStrategy strategy = new NewMatchInfoBackFillBalanceQueryControlExecuteStrategy(new AbstractControlExecuteStrategy(controlContext) {
        });
        strategy.beforeDoControl();
        return strategy.validate();
    }

    /**
     * 控制上下文：受控体系、控制参数（已后置处理）、控制策略、各单据所在控制链的执行记录
     */
    public ControlContext createControlContext(String entityType, PlanExecuteOpType opType, String operationCode, List<BillBizInfo> billBizInfoList) {
        return createControlContext(entityType, opType, operationCode, billBizInfoList, true);
    }

    /**
     * @param saveTrace 新单据所在的控制链是否保存（余额查询不保存）
     */
    private ControlContext createControlContext(String entityType, PlanExecuteOpType opType, String operationCode, List<BillBizInfo> billBizInfoList,
                                                boolean saveTrace) {
        Map<Long, ControlTime> controlTimeMap = new LinkedHashMap<>(4);
        Map<Long, FundPlanSystem> systemMap = new LinkedHashMap<>(4);
        List<BillMatchRule> matchRuleList = controlRepository.loadMatchRule(entityType).stream().filter(matchRule -> {
            Long systemId = matchRule.getSystemId();
            // One configuration lookup per system: three rules on systems A, A and B call
            // hasConfig twice. A system without configuration is stored as null, and its rules are
            // dropped.
            if (!controlTimeMap.containsKey(systemId)) {
                Tuple<Boolean, ControlTime> config = executeTimeService.hasConfig(systemId, operationCode, entityType, opType);
                controlTimeMap.put(systemId, config.item1 ? config.item2 : null);
            }
            return controlTimeMap.get(systemId) != null;
        }).collect(Collectors.toList());
        // Removes the null entries left for unconfigured systems, so only controlled systems are
        // loaded and kept in the context.
        controlTimeMap.values().removeIf(Objects::isNull);
        controlTimeMap.keySet().forEach(systemId -> systemMap.put(systemId, dimensionRepository.loadSystem(systemId)));

        ControlContext controlContext = new ControlContext(opType, entityType, operationCode, systemMap, controlTimeMap);
        for (BillBizInfo billBizInfo : billBizInfoList) {
            // One parameter per bill and kept rule: two bills and three rules give six parameters.
            matchRuleList.forEach(matchRule -> controlContext.getControlExecuteParamList().add(createParam(billBizInfo, matchRule, systemMap.get(matchRule.getSystemId()))));
        }
        // Without parameters, strategies and control chains are never loaded.
        if (controlContext.getControlExecuteParamList().isEmpty()) {
            return controlContext;
        }
        controlContext.setControlStrategyList(controlRepository.loadControlStrategy(systemMap.keySet()));
        Map<String, List<ControlTraceInfo>> controlTraceInfoMap = new LinkedHashMap<>(16);
        Map<Long, Long> controlTraceIdMap = new LinkedHashMap<>(16);
        for (BillBizInfo billBizInfo : billBizInfoList) {
            Long controlTraceId = getControlTraceId(entityType, billBizInfo.getBillId(), saveTrace);
            controlTraceIdMap.put(billBizInfo.getBillId(), controlTraceId);
            // Same entity#billId form as the trace keys below, so the bill's own trace entry can
            // be found by string match.
            String billKey = entityType + "#" + billBizInfo.getBillId();
            Set<String> billAndUpBillKeys = new HashSet<>(4);
            addBillAndUpBills(entityType, billBizInfo.getBillId(), billAndUpBillKeys);
            for (Long systemId : systemMap.keySet()) {
                List<ControlTraceInfo> traceInfoList = new ArrayList<>(4);
                // Every trace entry of the chain for this system; the map key built below is
                // billId#systemId, for example "100#5".
                for (ControlTraceInfo traceInfo : controlRepository.loadControlTraceInfo(controlTraceId, systemId)) {
                    String traceBillKey = traceInfo.getEntityType() + "#" + traceInfo.getBillId();
                    // 失败（容错模式保存）的记录不计入控制链，只待该单据下次成功时作废
                    Map<Boolean, List<PlanExecuteRecord>> failureRecordMap = traceInfo.getExecuteRecordList().stream()
                            .collect(Collectors.partitioningBy(record -> record.getExecuteStatus() == PlanExecuteStatus.FAILURE));
                    // partitioningBy always yields both the true and the false keys, so both gets
                    // return a list, possibly empty.
                    traceInfo.setExecuteRecordList(failureRecordMap.get(false));
                    if (traceBillKey.equals(billKey)) {
                        // Failure records that belong to other bills on the chain are dropped
                        // here, not collected.
                        controlContext.getFailureRecordList().addAll(failureRecordMap.get(true));
                    }
                    // 写入、预占只看该单据及其上游单据；冲销类操作看整条控制链，以复核下游单据的释放记录
                    if (!opType.isPositiveOp() || billAndUpBillKeys.contains(traceBillKey)) {
                        traceInfoList.add(traceInfo);
                    }
                }
                // Adds an empty trace entry for the bill when the chain has none for it yet, so
                // each bill and system pair always lists the bill itself.
                if (traceInfoList.stream().noneMatch(traceInfo -> billKey.equals(traceInfo.getEntityType() + "#" + traceInfo.getBillId()))) {
                    ControlTraceInfo controlTraceInfo = new ControlTraceInfo();
                    controlTraceInfo.setBillId(billBizInfo.getBillId());
                    controlTraceInfo.setEntityType(entityType);
                    controlTraceInfo.setExecuteRecordList(new ArrayList<>());
                    traceInfoList.add(controlTraceInfo);
                }
                controlTraceInfoMap.put(billBizInfo.getBillId() + "#" + systemId, traceInfoList);
            }
        }
        controlContext.setControlTraceInfoMap(controlTraceInfoMap);
        controlContext.setControlTraceIdMap(controlTraceIdMap);
        controlContext.setRelateReportDataManager(new RelateReportDataManager(controlContext));
        // Post-processors run last, once the chains, the strategies and the report data manager
        // are on the context.
        postProcessorList.forEach(postProcessor -> postProcessor.postProcess(controlContext, controlContext.getControlExecuteParamList()));
        return controlContext;
    }

    /**
     * 编报主体、科目按取数规则从单据属性匹配成员，单据金额取映射到计划金额明细维度的属性
     */
    private static ControlExecuteParam createParam(BillBizInfo billBizInfo, BillMatchRule matchRule, FundPlanSystem system) {
        ControlExecuteParam controlExecuteParam = new ControlExecuteParam();
        controlExecuteParam.setBillBizInfo(billBizInfo);
        controlExecuteParam.setMatchRule(matchRule);
        // Bill 100 with rule 7 gives "100#7".
        controlExecuteParam.setUniqueId(billBizInfo.getBillId() + "#" + matchRule.getId());
        controlExecuteParam.setBillDimensionMatchInfo(new BillDimensionMatchInfo(matchRule, billBizInfo));
        // Stays zero unless a mapping to a plan-amount dimension is found; a later such mapping
        // overwrites an earlier one.
        controlExecuteParam.setActAmount(BigDecimal.ZERO);
        for (MatchMapping mapping : matchRule.getMappings()) {
            Dimension dimension = system.getDimensionById(mapping.getDimId());
            Object value = billBizInfo.getBizPropValue(mapping.getBizProp());
            // Mappings to dimensions that this system does not have are skipped.
            if (dimension == null) {
                continue;
            }
            if (dimension.getDetailDimType() == DetailDimType.PLAN_AMOUNT) {
                // Parsed from the value's string form, so a property value of 1500.50 becomes
                // 1500.50. Text that is not a number throws NumberFormatException, and a null
                // value gives zero.
                controlExecuteParam.setActAmount(value == null ? BigDecimal.ZERO : new BigDecimal(value.toString()));
            } else if (dimension.getDimType() == DimensionType.SUBJECTS || dimension.getDimType() == DimensionType.ORG) {
                DimMember member = dimension.getDimMemberByMatchVal(mapping.getMatchPropType(), value);
                // When no member matches, the subject or org id is left null instead of failing.
                Long memberId = member == null ? null : member.getId();
                if (dimension.getDimType() == DimensionType.SUBJECTS) {
                    controlExecuteParam.setSubjectId(memberId);
                } else {
                    controlExecuteParam.setReportOrgId(memberId);
                }
            }
        }
        return controlExecuteParam;
    }

    /**
     * 单据所在的控制链：没有时沿用上游单据的控制链，都没有时新建
     */
    private Long getControlTraceId(String entityType, Long billId, boolean save) {
        Long controlTraceId = controlRepository.loadControlTraceId(billId, entityType);
        if (controlTraceId != null) {
            return controlTraceId;
        }
        List<ControlBOTPInfo> upBillList = ControlBOTPHelper.findUpBill(entityType, billId);
        // Walks up through the first upstream bill only. For C made from B made from A, none
        // having an id, A gets a new global id, and when saving, A, B and C are each stored with
        // that id.
        controlTraceId = upBillList.isEmpty() ? DB.genGlobalLongId() : getControlTraceId(upBillList.get(0).getEntityType(), upBillList.get(0).getBillId(), save);
        if (save) {
            controlRepository.saveControlTraceId(billId, entityType, controlTraceId);
        }
        return controlTraceId;
    }

    /**
     * 单据及其各级上游单据，键为“实体#单据id”
     */
    private static void addBillAndUpBills(String entityType, Long billId, Set<String> billKeys) {
        // Set.add returns false for a bill already seen, which stops the walk on repeats and
        // cycles; unlike getControlTraceId, every upstream branch is followed.
        if (billKeys.add(entityType + "#" + billId)) {
            ControlBOTPHelper.findUpBill(entityType, billId).forEach(upBill -> addBillAndUpBills(upBill.getEntityType(), upBill.getBillId(), billKeys));
        }
    }

    /**
     * 写入、预占：匹配后按控制策略校验；预占删除、作废、释放：冲销原执行记录；预占释放：释放原预占记录
     */
    private static AbstractControlExecuteStrategy createStrategy(ControlContext controlContext, boolean failover) {
        AbstractControlExecuteStrategy strategy;
        // Operations not listed below, such as write and pre-occupy, fall to the default branch.
        switch (controlContext.getPlanExecuteOpType()) {
            case PRE_OCCUPY_RELEASE:
                strategy = new PreOccupyReleaseControlExecuteStrategy(controlContext);
                break;
            case PRE_OCCUPY_DELETE:
                strategy = new PlanExecuteRecordBackFillControlExecuteStrategy(new PreOccupyCancelControlExecuteStrategy(controlContext));
                break;
            case CANCEL:
            case RELEASE:
                strategy = new PlanExecuteRecordBackFillControlExecuteStrategy(new ActualCancelControlExecuteStrategy(controlContext));
                break;
            default:
                // In failover mode the failover wrapper sits outside the back-fill decorator,
                // while fast fail sits inside it, so the nesting differs between the two modes.
                PreOccupyControlExecuteStrategy core = new PreOccupyControlExecuteStrategy(controlContext);
                return failover ? new FailoverControlExecuteStrategy(new NewMatchInfoBackFillControlExecuteStrategy(core))
                        : new NewMatchInfoBackFillControlExecuteStrategy(new FastFailControlExecuteStrategy(core));
        }
        // Every listed case gets failover or fast fail as its outermost wrapper.
        return failover ? new FailoverControlExecuteStrategy(strategy) : new FastFailControlExecuteStrategy(strategy);
    }
}

/*
 * Holds the state that one control run shares between its steps. The operation type, entity type,
 * operation code, system map and execution timing map are fixed at construction. The working and
 * failed parameter lists, failure records, amount cache and multi-source set are created empty and
 * filled by callers. The merge map, trace maps, strategy list, related report data manager and
 * request id are set through setters, which replace the held object rather than copy it.
 */
package kd.tmc.fpm.business.mvc.service.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.model.control.ControlAmountCache;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.mvc.service.IRelateReportDataManager;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * 一次控制的共享状态：操作类型、单据实体与操作、体系与执行时机、控制策略、待控制与失败的参数、合并组、控制链记录、额度缓存
 */
public class ControlContext {
    private final PlanExecuteOpType planExecuteOpType;
    private final String entityType;
    private final Map<Long, FundPlanSystem> systemMap;
    private final Map<Long, ControlTime> controlTimeMap;
    /**
     * Live working list: the getter returns this same list, so callers add and remove entries
     * directly.
     */
    private final List<ControlExecuteParam> controlExecuteParamList = new ArrayList<>(16);
    /**
     * Parameters that failed, added through addFailedControlExecuteParam.
     */
    private final List<ControlExecuteParam> failedControlExecuteParamList = new ArrayList<>(16);
    private Map<String, ControlExecuteParam> controlExecuteParamMergeMap = new HashMap<>(16);
    /**
     * Created with the context, so its cached amounts live only as long as this context.
     */
    private final ControlAmountCache controlAmountCache = new ControlAmountCache();
    /**
     * A set, so registering the same bill twice has no further effect.
     */
    private final Set<Long> multiSourceBillIds = new HashSet<>(4);
    private final String bizOpName;
    private Map<String, List<ControlTraceInfo>> controlTraceInfoMap = new HashMap<>(16);
    private final List<PlanExecuteRecord> failureRecordList = new ArrayList<>(4);
    private Map<Long, Long> controlTraceIdMap = new HashMap<>(16);
    private List<ControlStrategy> controlStrategyList = new ArrayList<>(4);
    /**
     * Null until setRelateReportDataManager is called; requestId below is likewise null until set.
     */
    private IRelateReportDataManager relateReportDataManager;
    private Long requestId;

    /**
     * @param bizOpName 单据的操作编码
     */
    public ControlContext(PlanExecuteOpType planExecuteOpType, String entityType, String bizOpName, Map<Long, FundPlanSystem> systemMap,
                          Map<Long, ControlTime> controlTimeMap) {
        // The maps are stored as given, so later changes made by the caller show through getSystem
        // and getControlTime.
        this.planExecuteOpType = planExecuteOpType;
        this.entityType = entityType;
        this.bizOpName = bizOpName;
        this.systemMap = systemMap;
        this.controlTimeMap = controlTimeMap;
    }

    public String getBizOpName() {
        return bizOpName;
    }

    /**
     * 控制链上的执行记录（失败记录除外），键为“单据id#体系id”，值为该单据及其上游单据（冲销类操作为整条控制链）
     */
    public Map<String, List<ControlTraceInfo>> getControlTraceInfoMap() {
        return controlTraceInfoMap;
    }

    public void setControlTraceInfoMap(Map<String, List<ControlTraceInfo>> controlTraceInfoMap) {
        this.controlTraceInfoMap = controlTraceInfoMap;
    }

    /**
     * 本次各单据以前失败（容错模式保存）的执行记录
     */
    public List<PlanExecuteRecord> getFailureRecordList() {
        return failureRecordList;
    }

    /**
     * 单据的控制链 id（fpm_controltraceinfo）
     */
    public Long getControlTraceId(Long billId) {
        // Null for a bill with no entry in the map.
        return controlTraceIdMap.get(billId);
    }

    public void setControlTraceIdMap(Map<Long, Long> controlTraceIdMap) {
        this.controlTraceIdMap = controlTraceIdMap;
    }

    public void setControlStrategyList(List<ControlStrategy> controlStrategyList) {
        this.controlStrategyList = controlStrategyList;
    }

    /**
     * 体系、期间类型下适用该组织的控制策略，没有时为 null（不控制）
     */
    public ControlStrategy getControlStrategy(Long systemId, Long periodTypeId, Long orgId) {
        // Returns the first strategy in list order whose system and period type equal the
        // arguments, with Objects.equals letting null match null, and whose org set is empty or
        // contains orgId. If a strategy with no orgs comes before one limited to org 5, a query
        // for org 5 gets the first one.
        return controlStrategyList.stream()
                .filter(strategy -> Objects.equals(strategy.getSystemId(), systemId) && Objects.equals(strategy.getPeriodTypeId(), periodTypeId))
                .filter(strategy -> strategy.getOrgIds().isEmpty() || strategy.getOrgIds().contains(orgId))
                .findFirst().orElse(null);
    }

    /**
     * 明细维度的控制信息：参数匹配到的明细维度
     */
    public ControlStrategyDetailControlInfo getControlStrategyDetailControlInfo() {
        // Returns a method reference, so each call gives a function that reads getDetailMatchInfo
        // from whichever parameter it is applied to; the context holds no detail state itself.
        return ControlExecuteParam::getDetailMatchInfo;
    }

    public IRelateReportDataManager getRelateReportDataManager() {
        return relateReportDataManager;
    }

    public void setRelateReportDataManager(IRelateReportDataManager relateReportDataManager) {
        this.relateReportDataManager = relateReportDataManager;
    }

    /**
     * 本次控制写入的控制更新信息（fpm_controlupdateinfo）的 id
     */
    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public PlanExecuteOpType getPlanExecuteOpType() {
        return planExecuteOpType;
    }

    public String getEntityType() {
        return entityType;
    }

    public FundPlanSystem getSystem(Long systemId) {
        // Null for a system id not in the map.
        return systemMap.get(systemId);
    }

    /**
     * 体系的执行时机配置，体系不受控时为 null
     */
    public ControlTime getControlTime(Long systemId) {
        return controlTimeMap.get(systemId);
    }

    /**
     * 待控制的参数（各策略直接增删）
     */
    public List<ControlExecuteParam> getControlExecuteParamList() {
        return controlExecuteParamList;
    }

    public List<ControlExecuteParam> getFailedControlExecuteParamList() {
        return failedControlExecuteParamList;
    }

    public void addFailedControlExecuteParam(ControlExecuteParam controlExecuteParam) {
        failedControlExecuteParamList.add(controlExecuteParam);
    }

    /**
     * @param controlExecuteParamMergeMap 组首参数的 uniqueId -> 组首参数
     */
    public void setControlExecuteParamMergeMap(Map<String, ControlExecuteParam> controlExecuteParamMergeMap) {
        this.controlExecuteParamMergeMap = controlExecuteParamMergeMap;
    }

    /**
     * 按合并键（组首的 uniqueId）取组首参数，没有时返回 null
     */
    public ControlExecuteParam getOriginalControlExecuteParam(String mergeKey) {
        // Before a merge map is set the default map is empty, so every key gives null.
        return controlExecuteParamMergeMap.get(mergeKey);
    }

    public ControlAmountCache getControlAmountCache() {
        return controlAmountCache;
    }

    /**
     * 单据有两张以上同类型的上游单据
     */
    public void registerMultiSource(Long billId) {
        multiSourceBillIds.add(billId);
    }

    public boolean isMultiSource(Long billId) {
        return multiSourceBillIds.contains(billId);
    }
}

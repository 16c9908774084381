/*
 * Indexes plan execution records for control tracing, one node per bill, with the nodes chained
 * into a singly linked list. getInstance builds a node from a ControlTraceInfo and passes each of
 * its records through addPlanExecuteRecord. That method keeps every record by id, but files only
 * live, evaluated, unconsumed records into lookups by original record, related record and
 * operation type. Occupying records are also filed by report type and dimension combination,
 * sorted by unreleased amount. Queries walk the chain through iterator() from the node they are
 * called on, so they belong on the head returned by getInstanceByList; markConsumed and
 * updateRecord find the record's bill node and bring its indexes in line.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.sumplan.EvalDimensionCombination;
import kd.tmc.fpm.business.domain.model.sumplan.EvalDimensionVal;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.utils.CommonUtils;

import org.apache.commons.collections4.MapUtils;

public class ControlTracePlanRecordSort {

    private static Log logger = LogFactory.getLog(ControlTracePlanRecordSort.class);
    /**
     * billId and entityType identify the bill a node belongs to; lookups by BillBizInfo match a
     * node only when both are equal, and both stay null for a node built from a null
     * ControlTraceInfo.
     */
    private Long billId;
    private String entityType;
    /**
     * key 报表类型id
     *     value 维度组合分组
     */
    private Map<Long, Map<EvalDimensionCombination, DimensionCombinationGroup>> dimensionCombinationGroupMap;
    /**
     * key 执行记录id
     */
    private Map<Long, PlanExecuteRecord> recordCache;
    /**
     * key 检控操作
     */
    private Map<PlanExecuteOpType, PlanExecuteRecordIndex> planExecuteOpTypeListMap;

    /**
     * Link to the following bill node in the chain; null on the last node, which is where
     * ControlTracePlanRecordSortIterator stops.
     */
    private ControlTracePlanRecordSort next;

    /**
     * Last node of the chain, starting as the node itself; addNext appends after it, so only the
     * node addNext is called on (the head in getInstanceByList) keeps a current tail.
     */
    private ControlTracePlanRecordSort tail;

    /**
     * Node count as seen from this node: each constructor raises it from 0 to 1 and each addNext
     * adds one, so on the head it equals the chain length.
     */
    private long size;

    /**
     * key 关联记录id
     * 存放执行记录关联记录不空的数据,用于快速获取
     */
    private Map<Long, List<PlanExecuteRecord>> relateRecordCache;


    /**
     * key 原始记录id
     * 存放执行记录原始记录不空的数据,用于快速获取
     */
    private Map<Long, List<PlanExecuteRecord>> originalRecordCache;

    private ControlTracePlanRecordSort() {
        this(64);
    }

    /**
     * Initial map capacities are derived from the record count, e.g. 64 records give 6 report-type
     * slots, 64 record slots, 8 op-type slots and 16 each for the original and related caches; a
     * count of 0 gives zero capacities, which HashMap accepts.
     */
    private ControlTracePlanRecordSort(int expectedRecordCount) {
        this.dimensionCombinationGroupMap = new HashMap<>(expectedRecordCount / 10);
        this.recordCache = new HashMap<>(expectedRecordCount);
        this.planExecuteOpTypeListMap = new HashMap<>(expectedRecordCount / 8);
        this.originalRecordCache = new HashMap<>(expectedRecordCount / 4);
        this.relateRecordCache = new HashMap<>(expectedRecordCount / 4);
        // A fresh node is its own tail, so the first addNext links directly after it.
        this.tail = this;
        ++this.size;
    }

    /**
     * Records are filtered in stages: every non-null record goes into recordCache, so getById and
     * isEmpty see it even when it is filtered out below, while only records that pass all checks
     * reach the lookup indexes.
     */
    public void addPlanExecuteRecord(PlanExecuteRecord planExecuteRecord) {
        if (Objects.isNull(planExecuteRecord)) {
            return;
        }
        // putIfAbsent keeps the first record for an id; a later record with the same id is neither
        // stored here nor blocked from the indexes below.
        recordCache.putIfAbsent(planExecuteRecord.getId(), planExecuteRecord);
        // 如果无数据不放入
        if (Objects.isNull(planExecuteRecord.getReportData())) {
            return;
        }
        PlanExecuteStatus executeStatus = planExecuteRecord.getExecuteStatus();
        // 评估失败不参与检控
        if (executeStatus == PlanExecuteStatus.FAILURE) {
            return;
        }
        // 执行中不参与检控
        if (executeStatus == PlanExecuteStatus.INITIALIZE) {
            return;
        }
        // Deleted and temporarily consumed records are left out of every index, so they can never
        // be chosen as occupy candidates.
        if (planExecuteRecord.getDeleteStatus()) {
            return;
        }
        if (planExecuteRecord.isTempConsume()) {
            return;
        }
        Long originalRecordId = planExecuteRecord.getOriginalRecordId();
        // 如果存在 放入池
        if (EmptyUtil.isNoEmpty(originalRecordId)) {
            List<PlanExecuteRecord> originalPlanExecuteRecordList = originalRecordCache.computeIfAbsent(originalRecordId, k -> new ArrayList<>(10));
            originalPlanExecuteRecordList.add(planExecuteRecord);
        }
        Long relateRecordId = planExecuteRecord.getRelateRecordId();
        if (EmptyUtil.isNoEmpty(relateRecordId)) {
            List<PlanExecuteRecord> relatePlanExecuteRecordList = relateRecordCache.computeIfAbsent(relateRecordId, k -> new ArrayList<>(10));
            relatePlanExecuteRecordList.add(planExecuteRecord);
        }
        PlanExecuteOpType executeOpType = planExecuteRecord.getExecuteOpType();
        // Every surviving record is indexed by its operation type, occupying or not; only
        // occupying types go on to the dimension grouping below.
        PlanExecuteRecordIndex planExecuteRecordIndex = planExecuteOpTypeListMap.computeIfAbsent(executeOpType, k -> new PlanExecuteRecordIndex());
        planExecuteRecordIndex.addPlanExecuteRecord(planExecuteRecord);

        if (!executeOpType.isOccupy()) {
            return;
        }

        // getDimensionCombination returns null only when the record has no report data, which was
        // already excluded above.
        EvalDimensionCombination dimensionCombination = getDimensionCombination(planExecuteRecord);
        if (dimensionCombination == null) {
            return;
        }
        // Groups are nested by report type id first, then by the frozen dimension combination used
        // as the map key, so equal combinations share one DimensionCombinationGroup.
        Map<EvalDimensionCombination, DimensionCombinationGroup> reportTypeDimensionCombinationGroupMap = this.dimensionCombinationGroupMap.computeIfAbsent(planExecuteRecord.getReportTypeId(), k -> new HashMap<>(16));
        DimensionCombinationGroup dimensionCombinationGroup = reportTypeDimensionCombinationGroupMap.computeIfAbsent(dimensionCombination, k -> new DimensionCombinationGroup(dimensionCombination));
        dimensionCombinationGroup.addPlanExecuteRecord(planExecuteRecord);
    }

    /**
     * Gathers records whose original record id matches from every node from this one to the end of
     * the chain, in chain order; an unknown id gives an empty list.
     */
    public List<PlanExecuteRecord> getRecordListByOriginalRecordId(Long originalRecordId) {
        List<PlanExecuteRecord> originalRecordList = new ArrayList<>(64);
        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        while (iterator.hasNext()) {
            ControlTracePlanRecordSort node = iterator.next();
            originalRecordList.addAll(node.originalRecordCache.getOrDefault(originalRecordId, Collections.emptyList()));
        }
        return originalRecordList;
    }

    /**
     * Searches only the node of the given bill; if no node matches, getControlTracePlanRecordSort
     * ends on the last node and that node's cache is read. The result is a new list, so callers
     * may change it.
     */
    public List<PlanExecuteRecord> getRecordListByOriginalRecordId(Long originalRecordId, BillBizInfo billBizInfo) {
        return new ArrayList<>(getControlTracePlanRecordSort(billBizInfo).originalRecordCache.getOrDefault(originalRecordId, Collections.emptyList()));
    }

    /**
     * Same chain-wide gathering as for original ids, but keyed by related record id; the result
     * size is logged.
     */
    public List<PlanExecuteRecord> getRecordListByRelateRecordId(Long relateRecordId) {
        logger.info("getRecordListByRelateRecordId");
        List<PlanExecuteRecord> relateRecordList = new ArrayList<>(64);
        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        while (iterator.hasNext()) {
            ControlTracePlanRecordSort node = iterator.next();
            relateRecordList.addAll(node.relateRecordCache.getOrDefault(relateRecordId, Collections.emptyList()));
        }
        logger.info("getRecordListByRelateRecordId result size :{}", relateRecordList.size());
        return relateRecordList;
    }

    /**
     * Appends a node after the current tail and makes it the new tail; called on the head, this
     * keeps appends constant-time without walking the chain.
     */
    public void addNext(ControlTracePlanRecordSort controlTracePlanRecordSort) {
        this.tail.next = controlTracePlanRecordSort;
        this.tail = controlTracePlanRecordSort;
        ++this.size;
    }

    /**
     * 标记已消费
     *
     * @param planExecuteRecord
     */
    public void markConsumed(PlanExecuteRecord planExecuteRecord) {
        planExecuteRecord.markTempConsume();
        // 更新缓存
        updateRecord(planExecuteRecord);
    }

    /**
     * 同一个单据当前操作
     * @param planExecuteOpType
     * @param current
     * @return
     */
    public Collection<PlanExecuteRecord> getCurrentByExecuteOp(PlanExecuteOpType planExecuteOpType, PlanExecuteRecord current) {
        return getPlanExecuteRecords(planExecuteOpType, current.getBillBizInfo());
    }

    /**
     * Returns the records of the first node whose bill id and entity type both match; a missing op
     * type yields an empty list and no matching node yields an empty collection.
     */
    public Collection<PlanExecuteRecord> getPlanExecuteRecords(PlanExecuteOpType planExecuteOpType, BillBizInfo billBizInfo) {
        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        while (iterator.hasNext()) {
            ControlTracePlanRecordSort node = iterator.next();
            if (Objects.equals(node.billId, billBizInfo.getBillId()) && Objects.equals(node.entityType, billBizInfo.getEntityType())) {
                PlanExecuteRecordIndex planExecuteRecordIndex = node.planExecuteOpTypeListMap.getOrDefault(planExecuteOpType, new PlanExecuteRecordIndex());
                return planExecuteRecordIndex.getPlanExecuteRecords();
            }
        }
        return Collections.emptyList();
    }

    /**
     * 不同单据同一个操作
     * @param current
     * @param planExecuteOpTypes
     * @return
     */
    public Map<PlanExecuteOpType, Collection<PlanExecuteRecord>> getUpperByExecuteOps(PlanExecuteRecord current, PlanExecuteOpType... planExecuteOpTypes) {
        if (planExecuteOpTypes == null) {
            return Collections.emptyMap();
        }
        Map<PlanExecuteOpType, Collection<PlanExecuteRecord>> map = new HashMap<>(planExecuteOpTypes.length);
        for (PlanExecuteOpType executeOpType : planExecuteOpTypes) {
            map.putIfAbsent(executeOpType, getUpperByExecuteOp(executeOpType, current, false));
        }
        return map;
    }

    public Collection<PlanExecuteRecord> getUpperByExecuteOp(PlanExecuteOpType planExecuteOpType, PlanExecuteRecord current) {
        return getUpperByExecuteOp(planExecuteOpType, current, true);
    }

    /**
     * Gathers records of the given op type from all nodes; with filterCurrent true, every node
     * sharing the current record's entity type is skipped, not only the current bill's node. The
     * combined list goes through CommonUtils.getDistinctList keyed by record id.
     */
    public Collection<PlanExecuteRecord> getUpperByExecuteOp(PlanExecuteOpType planExecuteOpType, PlanExecuteRecord current, boolean filterCurrent) {

        BillBizInfo billBizInfo = current.getBillBizInfo();
        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        List<PlanExecuteRecord> planExecuteRecordList = new ArrayList<>(64);
        while (iterator.hasNext()) {
            ControlTracePlanRecordSort node = iterator.next();
            if (filterCurrent && Objects.equals(billBizInfo.getEntityType(), node.entityType)){
                continue;
            }
            PlanExecuteRecordIndex planExecuteRecordIndex = node.planExecuteOpTypeListMap.getOrDefault(planExecuteOpType, new PlanExecuteRecordIndex());
            planExecuteRecordList.addAll(planExecuteRecordIndex.getPlanExecuteRecords());
        }
        return CommonUtils.getDistinctList(planExecuteRecordList, PlanExecuteRecord::getId);
    }

    /**
     * Unlike getUpperByExecuteOps there is no null check on the varargs array, and put overwrites,
     * so a repeated op type keeps its last lookup.
     */
    public Map<PlanExecuteOpType, Collection<PlanExecuteRecord>> getCurrentByExecuteOps(PlanExecuteRecord current, PlanExecuteOpType... planExecuteOpTypes) {
        Map<PlanExecuteOpType, Collection<PlanExecuteRecord>> map = new HashMap<>(planExecuteOpTypes.length);
        for (PlanExecuteOpType planExecuteOpType : planExecuteOpTypes) {
            map.put(planExecuteOpType, getCurrentByExecuteOp(planExecuteOpType, current));
        }
        return map;
    }


    /**
     * Returns the first record with this id found walking from this node, reading recordCache,
     * which also holds records filtered out of the indexes; null when none is found.
     */
    public PlanExecuteRecord getById(Long id) {
        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        while (iterator.hasNext()) {
            ControlTracePlanRecordSort node = iterator.next();
            PlanExecuteRecord planExecuteRecord = node.recordCache.get(id);
            if (Objects.nonNull(planExecuteRecord)) {
                return planExecuteRecord;
            }
        }
        return null;
    }

    /**
     * 1：单据内 -单据释放
     * 2：同单据 - 方案无关联
     * 3：不同单据 - 方案有关联
     *
     * @param current
     * @return
     */
    public int getSceneType(PlanExecuteRecord current) {
        if (!hasOccupy(current)) {
            return 0;
        }
        Collection<PlanExecuteRecord> upperByExecuteOp = getUpperByExecuteOp(current.getExecuteOpType(), current);
        if (EmptyUtil.isNoEmpty(upperByExecuteOp)) {
            return 3;
        }
        // 同单据内是否有其他操作
        Collection<PlanExecuteRecord> currentByExecuteOp = getCurrentByExecuteOp(current.getExecuteOpType(), current);
        Optional<PlanExecuteRecord> any = currentByExecuteOp.stream().filter(p -> !Objects.equals(p.getBizOpName(), current.getBizOpName())).findAny();
        return any.isPresent() ? 2 :1;
    }

    /**
     * Asks each node in chain order and stops at the first that yields a record. Every node that
     * reaches the dimension lookup overwrites sameDim, so after the loop it reflects the node that
     * supplied the result, or the last node checked.
     */
    public PlanExecuteRecord getSuitRecord(PlanExecuteRecord current, AtomicBoolean sameDim) {
        if (!hasOccupy(current)) {
            return null;
        }
        PlanExecuteRecord suitRecord = null;
        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        ControlTracePlanRecordSort node;
        while (suitRecord == null && iterator.hasNext()) {
            node = iterator.next();
            suitRecord = getSuitRecord(node, current, sameDim);
        }
        return suitRecord;
    }

    /**
     * Reports whether no node holds any record at all, including records that were kept only by
     * id; a single-node chain ends early after checking its own cache.
     */
    public boolean isEmpty() {
        if (MapUtils.isNotEmpty(this.recordCache)) {
            return false;
        }
        if (this.size == 1) {
            if (MapUtils.isEmpty(this.recordCache)) {
                return true;
            }
        }
        ControlTracePlanRecordSort that = this;
        while (Objects.nonNull(that = that.next)) {
            if (MapUtils.isNotEmpty(that.recordCache)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks within one node: if the current record's dimension combination has a non-empty group,
     * sameDim is true and matching prefers equal amounts. Otherwise sameDim is false and the first
     * non-empty group in HashMap iteration order supplies its largest-amount record.
     */
    private PlanExecuteRecord getSuitRecord(ControlTracePlanRecordSort controlTracePlanRecordSort, PlanExecuteRecord current, AtomicBoolean sameDim) {
        if (MapUtils.isEmpty(controlTracePlanRecordSort.dimensionCombinationGroupMap)) {
            return null;
        }
        // getDimensionCombination may return null here; HashMap.get then looks up the null key,
        // which addPlanExecuteRecord never stores, so the code falls through to the
        // other-dimension search.
        EvalDimensionCombination dimensionCombination = getDimensionCombination(current);

        Map<EvalDimensionCombination, DimensionCombinationGroup> reportTypeDimensionCombinationGroupMap = controlTracePlanRecordSort.dimensionCombinationGroupMap.get(current.getReportTypeId());
        if (MapUtils.isEmpty(reportTypeDimensionCombinationGroupMap)) {
            return null;
        }
        // 获取同一维度
        DimensionCombinationGroup dimensionCombinationGroup = reportTypeDimensionCombinationGroupMap.get(dimensionCombination);
        if (!Objects.isNull(dimensionCombinationGroup) && !dimensionCombinationGroup.isEmpty()) {
            sameDim.set(true);
            return dimensionCombinationGroup.getSuitRecord(current, true);
        }
        sameDim.set(false);
        // 不同维度取 可占用最新数据的数据模板 中的 数据 放大取合理值
        Optional<DimensionCombinationGroup> first = reportTypeDimensionCombinationGroupMap.values().stream().filter(val -> !val.isEmpty()).findFirst();
        return first.isPresent() ? first.get().getSuitRecord(current, false) : null;
    }

    /**
     * Brings the record's bill node up to date after a status or amount change: related and
     * original caches, then the op-type index, then the dimension group that holds the record, if
     * any.
     */
    public void updateRecord(PlanExecuteRecord planExecuteRecord) {
        BillBizInfo billBizInfo = planExecuteRecord.getBillBizInfo();

        ControlTracePlanRecordSort that = getControlTracePlanRecordSort(billBizInfo);
        that.updateRelateAndOriginalCache(planExecuteRecord);
        PlanExecuteOpType executeOpType = planExecuteRecord.getExecuteOpType();
        PlanExecuteRecordIndex planExecuteRecordIndex = that.planExecuteOpTypeListMap.get(executeOpType);
        if (EmptyUtil.isNoEmpty(planExecuteRecordIndex)) {
            planExecuteRecordIndex.updateRecord(planExecuteRecord);
        }
        // 缓存为空不存在
        Map<EvalDimensionCombination, DimensionCombinationGroup> reportTypeDimensionCombinationGroupMap = that.dimensionCombinationGroupMap.get(planExecuteRecord.getReportTypeId());
        if (MapUtils.isEmpty(reportTypeDimensionCombinationGroupMap)) {
            return;
        }
        EvalDimensionCombination dimensionCombination = getDimensionCombination(planExecuteRecord);
        DimensionCombinationGroup dimensionCombinationGroup = reportTypeDimensionCombinationGroupMap.get(dimensionCombination);
        if (Objects.isNull(dimensionCombinationGroup)) {
            return;
        }
        dimensionCombinationGroup.updateRecord(planExecuteRecord);

    }

    /**
     * Walks the whole chain and stops at the first node with matching bill id and entity type;
     * when none matches, the loop ends on the last node and that node is returned. The iterator
     * always yields at least this node, so the freshly built node is always replaced before
     * return.
     */
    private ControlTracePlanRecordSort getControlTracePlanRecordSort(BillBizInfo billBizInfo) {
        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        ControlTracePlanRecordSort that = new ControlTracePlanRecordSort(16);
        while (iterator.hasNext()) {
            that = iterator.next();
            if (Objects.equals(billBizInfo.getBillId(), that.billId) && Objects.equals(billBizInfo.getEntityType(), that.entityType)) {
                break;
            }
        }
        return that;
    }

    private void updateRelateAndOriginalCache(PlanExecuteRecord planExecuteRecord) {
        updateOriginalCache(planExecuteRecord);
        updateRelateCache(planExecuteRecord);
    }

    /**
     * Removes the record from its original-id list once it is deleted or temporarily consumed; an
     * empty or missing list has its key removed. List.remove matches by the record's equals.
     */
    private void updateOriginalCache(PlanExecuteRecord planExecuteRecord) {
        Long originalRecordId = planExecuteRecord.getOriginalRecordId();
        if (EmptyUtil.isEmpty(originalRecordId)) {
            return;
        }
        List<PlanExecuteRecord> planExecuteRecordList = originalRecordCache.get(originalRecordId);
        if (EmptyUtil.isEmpty(planExecuteRecordList)) {
            originalRecordCache.remove(originalRecordId);
            return;
        }
        if (planExecuteRecord.getDeleteStatus())
            planExecuteRecordList.remove(planExecuteRecord);

        if (planExecuteRecord.isTempConsume())
            planExecuteRecordList.remove(planExecuteRecord);
    }

    /**
     * Mirrors updateOriginalCache for the related-record list.
     */
    private void updateRelateCache(PlanExecuteRecord planExecuteRecord) {
        Long relateRecordId = planExecuteRecord.getRelateRecordId();
        if (EmptyUtil.isEmpty(relateRecordId)) {
            return;
        }
        List<PlanExecuteRecord> planExecuteRecordList = relateRecordCache.get(relateRecordId);
        if (EmptyUtil.isEmpty(planExecuteRecordList)) {
            relateRecordCache.remove(relateRecordId);
            return;
        }
        if (planExecuteRecord.getDeleteStatus())
            planExecuteRecordList.remove(planExecuteRecord);

        if (planExecuteRecord.isTempConsume())
            planExecuteRecordList.remove(planExecuteRecord);
    }

    /**
     * True as soon as any node has a non-empty group map for the record's report type. Group maps
     * are never emptied, so this stays true even after every grouped record has been released or
     * removed.
     */
    public boolean hasOccupy(PlanExecuteRecord currentPlanExecuteRecord) {

        Iterator<ControlTracePlanRecordSort> iterator = iterator();
        while (iterator.hasNext()) {
            ControlTracePlanRecordSort node = iterator.next();
            Map<EvalDimensionCombination, DimensionCombinationGroup> reportTypeDimensionCombinationGroupMap = node.dimensionCombinationGroupMap.get(currentPlanExecuteRecord.getReportTypeId());
            if (MapUtils.isNotEmpty(reportTypeDimensionCombinationGroupMap)) {
                return true;
            }
        }
        return false;
    }

    public Iterator<ControlTracePlanRecordSort> iterator() {
        return new ControlTracePlanRecordSortIterator(this);
    }

    /**
     * A null info gives an empty node with default capacity and null bill keys; otherwise every
     * listed record is added in list order.
     */
    public static ControlTracePlanRecordSort getInstance(ControlTraceInfo controlTraceInfo) {

        logger.info("single init start....");
        if (controlTraceInfo == null) {
            return new ControlTracePlanRecordSort();
        }
        List<PlanExecuteRecord> executeRecordList = controlTraceInfo.getExecuteRecordList();
        ControlTracePlanRecordSort controlTracePlanRecordSort = new ControlTracePlanRecordSort(executeRecordList.size());
        controlTracePlanRecordSort.billId = controlTraceInfo.getBillId();
        controlTracePlanRecordSort.entityType = controlTraceInfo.getEntityType();
        executeRecordList.stream().forEach(controlTracePlanRecordSort::addPlanExecuteRecord);
        logger.info("single init end....");
        return controlTracePlanRecordSort;
    }

    /**
     * Builds one node per info and appends each after the first, so the result is the head of a
     * chain in list order; an empty list returns null.
     */
    public static ControlTracePlanRecordSort getInstanceByList(List<ControlTraceInfo> traceInfoList) {
        logger.info("batch init start....");
        ControlTracePlanRecordSort controlTracePlanRecordSort = null;
        for (ControlTraceInfo controlTraceInfo : traceInfoList) {
            if (controlTracePlanRecordSort == null) {
                controlTracePlanRecordSort = getInstance(controlTraceInfo);
                continue;
            }
            ControlTracePlanRecordSort next = getInstance(controlTraceInfo);
            controlTracePlanRecordSort.addNext(next);
        }
        logger.info("batch init end....");
        return controlTracePlanRecordSort;
    }


    /**
     * Builds the grouping key from the non-detail dimensions only, pairing each with the value at
     * the same index in dimValList and skipping empty values. For dims [org, period, detail] with
     * values [1, empty, x], only org=1 goes in. Freezing happens before the key is used in maps.
     */
    public static EvalDimensionCombination getDimensionCombination(PlanExecuteRecord planExecuteRecord) {
        ReportData reportData = planExecuteRecord.getReportData();

        if (EmptyUtil.isEmpty(reportData)) {
            return null;
        }

        List<TemplateDim> dimList = reportData.getDimList();
        List<Object> dimValList = reportData.getDimValList();

        EvalDimensionCombination evalDimensionCombination = new EvalDimensionCombination(reportData.getSystemId());
        for (int i = 0; i < dimList.size(); i++) {
            // 取维度
            TemplateDim templateDim = dimList.get(i);
            // 非明细维度
            if (!templateDim.getDimType().isDetailDim()) {
                Object value = dimValList.get(i);
                if (!EmptyUtil.isEmpty(value)) {
                    evalDimensionCombination.addEvalDimensionVal(
                            new EvalDimensionVal(templateDim.getDimensionId(),
                                    templateDim.getDimType(), value));
                }
            }
        }
        evalDimensionCombination.freeze();
        return evalDimensionCombination;
    }

    /**
     * Holds the occupying records of one dimension combination, sorted by amount.
     */
    static class DimensionCombinationGroup {

        private EvalDimensionCombination evalDimensionCombination;

        public EvalDimensionCombination getEvalDimensionCombination() {
            return evalDimensionCombination;
        }

        public DimensionCombinationGroup(EvalDimensionCombination evalDimensionCombination) {
            this.evalDimensionCombination = evalDimensionCombination;
            this.occupyRecordSortCache = new OccupyRecordSortCache();
        }

        private OccupyRecordSortCache occupyRecordSortCache;


        public void addPlanExecuteRecord(PlanExecuteRecord planExecuteRecord) {
            PlanExecuteOpType executeOpType = planExecuteRecord.getExecuteOpType();
            if (Objects.isNull(executeOpType)) {
                return;
            }
            // 非占用不存储
            if (!executeOpType.isOccupy()) {
                return;
            }

            occupyRecordSortCache.addPlanExecuteRecord(planExecuteRecord);
        }

        /**
         * Returns null when no sorted set holds a record; otherwise defers to amount matching in
         * the cache.
         */
        public PlanExecuteRecord getSuitRecord(PlanExecuteRecord current, boolean sameDim) {
            if (occupyRecordSortCache.isEmpty()) {
                return null;
            }
            return occupyRecordSortCache.getByCurrent(current, sameDim);
        }

        /**
         * A deleted record is removed by id; any other change moves the record between amount
         * buckets only when its unreleased amount changed.
         */
        public void updateRecord(PlanExecuteRecord planExecuteRecord) {
            // 非占用不应该存在
            if (!planExecuteRecord.getExecuteOpType().isOccupy()) {
                return;
            }
            if (planExecuteRecord.getDeleteStatus()) {
                occupyRecordSortCache.delete(planExecuteRecord);
                return;
            }
            occupyRecordSortCache.updateRecord(planExecuteRecord);
        }

        public boolean isEmpty() {
            return occupyRecordSortCache.isEmpty();
        }
    }

    /**
     * Buckets occupying records by their amount at insertion (beforeReleaseAmt) in a TreeMap, so
     * keys compare by compareTo and 100.0 and 100.00 share a bucket. Each bucket is sorted newest
     * execution date first.
     */
    static class OccupyRecordSortCache {
        private TreeMap<BigDecimal, TreeSet<PlanExecuteRecord>> amountCache;

        private PlanExecuteOpType planExecuteOpType;

        public OccupyRecordSortCache() {
            this.amountCache = new TreeMap<>();
        }


        /**
         * Records with zero unreleased amount are not stored, since nothing is left to release
         * against them.
         */
        public void addPlanExecuteRecord(PlanExecuteRecord planExecuteRecord) {

            if (planExecuteRecord.getUnReleaseAmt().compareTo(BigDecimal.ZERO) == 0) {
                return;
            }
            // beforeReleaseAmt records the bucket key, so delete and updateRecord can find the
            // record again after its unreleased amount changes.
            planExecuteRecord.setBeforeReleaseAmt(planExecuteRecord.getUnReleaseAmt());
            TreeSet<PlanExecuteRecord> sortPlanExecuteRecords = amountCache.computeIfAbsent(planExecuteRecord.getBeforeReleaseAmt(), k -> new TreeSet<>((o1, o2) ->
                    // 同一细料按照最新的释放处理 避免无法释放
                    {
                        // Sorts by execute time descending, newest first; equal times return 1
                        // instead of 0, so records with the same time are all kept, but lookups
                        // and remove by value never match, which is why removal goes by id.
                        return o1.getExecuteDate().getTime() - o2.getExecuteDate().getTime() == 0 ? 1 : Long.compare(o2.getExecuteDate().getTime(), o1.getExecuteDate().getTime());
                    }
            ));
            sortPlanExecuteRecords.add(planExecuteRecord);
            // The op type of the first stored record is kept; later records do not change it.
            if (Objects.isNull(this.planExecuteOpType)){
               this.planExecuteOpType = planExecuteRecord.getExecuteOpType();
            }
        }

        /**
         * With the same dimensions, a bucket equal to the current actual amount is tried first and
         * its newest record returned. For example, current 500 with buckets 300 and 500 gives the
         * newest 500 record; current 400 falls back to the largest bucket, 500.
         */
        public PlanExecuteRecord getByCurrent(PlanExecuteRecord current, boolean sameDim) {
            if (!sameDim) {
                return getLagerAmountRecord();
            }
            // 同维度 按照金额相同处理
            TreeSet<PlanExecuteRecord> planExecuteRecords = amountCache.get(current.getActAmount());
            if (EmptyUtil.isNoEmpty(planExecuteRecords)) {
                return planExecuteRecords.first();
            }
            return getLagerAmountRecord();
        }

        /**
         * Takes the newest record from the largest amount bucket, removing empty buckets from the
         * top until one with records is found; null when the map runs out.
         */
        private PlanExecuteRecord getLagerAmountRecord() {
            while (MapUtils.isNotEmpty(amountCache)) {
                Map.Entry<BigDecimal, TreeSet<PlanExecuteRecord>> lastEntry = amountCache.lastEntry();
                TreeSet<PlanExecuteRecord> planExecuteRecords = lastEntry.getValue();
                if (!EmptyUtil.isEmpty(planExecuteRecords)) {
                    return planExecuteRecords.first();
                }
                amountCache.remove(lastEntry.getKey());
            }
            return null;
        }


        /**
         * Removal matches by id because the set's comparator never reports two records as equal.
         */
        public void delete(PlanExecuteRecord planExecuteRecord) {
            TreeSet<PlanExecuteRecord> planExecuteRecords = amountCache.get(planExecuteRecord.getBeforeReleaseAmt());
            if (EmptyUtil.isEmpty(planExecuteRecords)) {
                return;
            }
            // 比较器不返回0，按id删除
            planExecuteRecords.removeIf(p -> Objects.equals(p.getId(), planExecuteRecord.getId()));
        }

        /**
         * Moves a record to the bucket of its new unreleased amount. For example, with before 100
         * and unreleased 40, it leaves bucket 100 (dropped if now empty) and is re-added under 40,
         * which also sets beforeReleaseAmt to 40; unreleased 0 drops it without re-adding.
         */
        public void updateRecord(PlanExecuteRecord planExecuteRecord) {
            BigDecimal unReleaseAmt = planExecuteRecord.getUnReleaseAmt();
            BigDecimal beforeReleaseAmt = planExecuteRecord.getBeforeReleaseAmt();
            TreeSet<PlanExecuteRecord> planExecuteRecords = amountCache.get(beforeReleaseAmt);
            // 金额相同不处理
            if (unReleaseAmt.compareTo(beforeReleaseAmt) == 0) {
                return;
            }
            // 删除原有数据
            if (EmptyUtil.isNoEmpty(planExecuteRecords)) {
                planExecuteRecords.removeIf(p -> Objects.equals(p.getId(), planExecuteRecord.getId()));
            }
            // 某个key下可能无数据 清理
            if (EmptyUtil.isEmpty(planExecuteRecords)) {
                amountCache.remove(beforeReleaseAmt);
            }
            // 目前可用金额为0，不需要重新添加
            if (unReleaseAmt.compareTo(BigDecimal.ZERO) == 0) {
                return;
            }

            addPlanExecuteRecord(planExecuteRecord);
        }


        /**
         * Empty when there are no buckets or every bucket's set is empty, because buckets left
         * empty by delete stay in the map.
         */
        public boolean isEmpty() {
            return MapUtils.isEmpty(amountCache) || !amountCache.values().stream().filter(EmptyUtil::isNoEmpty).findAny().isPresent();
        }
    }


    /**
     * Op-type index keyed by record id in insertion order; putting the same id again replaces the
     * record but keeps its original position.
     */
    static class PlanExecuteRecordIndex {
        private LinkedHashMap<Long, PlanExecuteRecord> planExecuteRecordMap;

        public PlanExecuteRecordIndex() {
            this(16);
        }

        public PlanExecuteRecordIndex(int size) {
            this.planExecuteRecordMap = new LinkedHashMap<>(size);
        }


        public void addPlanExecuteRecord(PlanExecuteRecord planExecuteRecord) {
            this.planExecuteRecordMap.put(planExecuteRecord.getId(), planExecuteRecord);
        }

        /**
         * Returns a new list, so callers may change it without touching the index.
         */
        public Collection<PlanExecuteRecord> getPlanExecuteRecords() {

            return new ArrayList<>(planExecuteRecordMap.values());
        }

        /**
         * Either a deleted or a temporarily consumed record is removed; a record in neither state
         * stays as it is.
         */
        public void updateRecord(PlanExecuteRecord planExecuteRecord) {
            if (planExecuteRecord.getDeleteStatus()) {
                planExecuteRecordMap.remove(planExecuteRecord.getId());
            }
            if (planExecuteRecord.isTempConsume()) {
                planExecuteRecordMap.remove(planExecuteRecord.getId());
            }
        }
    }

    /**
     * Walks the chain from the starting node through each node's next link; calling next() after
     * hasNext() returned false dereferences null.
     */
    static class ControlTracePlanRecordSortIterator implements Iterator<ControlTracePlanRecordSort> {

        private ControlTracePlanRecordSort lastReturned;
        private ControlTracePlanRecordSort next;

        ControlTracePlanRecordSortIterator(ControlTracePlanRecordSort controlTracePlanRecordSort) {
            this.next = controlTracePlanRecordSort;
        }

        @Override
        public boolean hasNext() {
            return Objects.nonNull(this.next);
        }

        @Override
        public ControlTracePlanRecordSort next() {
            this.lastReturned = this.next;
            this.next = this.lastReturned.next;
            return this.lastReturned;
        }
    }


}

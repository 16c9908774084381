/*
 * Wraps another control execute strategy for reverse operations. Before control it attaches to
 * each param the earlier, non-deleted plan execute records of its bill, taken from the context's
 * trace info. getFilterType maps the current reverse op type to the op type of the records being
 * reversed. When a bill has several records, the param is copied once per extra record. Params
 * left without an original record are removed in beforeDoControl and again in validate before
 * delegating.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

public class PlanExecuteRecordBackFillControlExecuteStrategy extends AbstractDecorationControlExecuteStrategy {

    public PlanExecuteRecordBackFillControlExecuteStrategy(AbstractControlExecuteStrategy abstractControlExecuteStrategy) {
        super(abstractControlExecuteStrategy);
    }

    @Override
    public void beforeDoControl() {
        // 为每一条业务单据回填对应的执行记录
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
        // 1. 获取本次业务单据id，用于查找执行记录
        Set<Long> bizBillIds = controlExecuteParamList.stream()
                .map(ControlExecuteParam::getBillBizInfo)
                .map(BillBizInfo::getBillId)
                .collect(Collectors.toSet());

        // 按关联记录id分组的执行记录，用于填充关联执行记录列表
        Map<String, List<ControlTraceInfo>> controlTraceInfoMap = controlContext.getControlTraceInfoMap();
        // Indexes non-deleted records from every trace info, with no entity type or bill filter,
        // by their relate record id. fillMatchInfo uses this to find the records that point to a
        // given record.
        Map<Long, List<PlanExecuteRecord>> relatePlanExecuteRecordMap = controlTraceInfoMap.values().stream()
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .map(ControlTraceInfo::getExecuteRecordList)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .filter(p -> EmptyUtil.isNoEmpty(p.getRelateRecordId()))
                .filter(p -> !p.getDeleteStatus())
                .collect(Collectors.groupingBy(PlanExecuteRecord::getRelateRecordId));

        // 2.获取到对应单据的执行记录
        Map<String, List<PlanExecuteRecord>> planExecuteRecordMap = controlTraceInfoMap.values().stream()
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .filter(controlTraceInfo -> Objects.equals(controlTraceInfo.getEntityType(), controlContext.getEntityType()))
                .filter(controlTraceInfo -> bizBillIds.contains(controlTraceInfo.getBillId()))
                .map(ControlTraceInfo::getExecuteRecordList)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream).filter(Objects::nonNull)
                .filter(p -> !p.getDeleteStatus())
                .filter(p -> p.getExecuteOpType() == getFilterType())
                .collect(Collectors.groupingBy(p -> controlStrategyDelegate.getGroupKey(p.getBillBizInfo(), p.getMatchRuleId())));
        List<ControlExecuteParam> newParam = new ArrayList<>(4);

        // 按分组key查找单据对应的执行记录
        for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
            // The records map is keyed the same way from each record's bill info and match rule
            // id. It holds only records of this entity type and of this run's bills that are not
            // deleted and have the op type from getFilterType.
            String groupKey = controlStrategyDelegate.getGroupKey(controlExecuteParam.getBillBizInfo(), controlExecuteParam.getMatchRule());
            List<PlanExecuteRecord> planExecuteRecordList = planExecuteRecordMap.getOrDefault(groupKey, Collections.emptyList());
            if (EmptyUtil.isEmpty(planExecuteRecordList)) {
                logger.info("没有对应的预占执行记录。。。");
                // A param with no record gets no original record and is removed after the loop.
                continue;
            }

            // 将执行记录的匹配信息填充到param
            fillMatchInfo(controlExecuteParam, planExecuteRecordList.get(0), relatePlanExecuteRecordMap);

            // 存在多条执行记录时，复制param分别处理
            for (int i = 1; i < planExecuteRecordList.size(); i++) {
                // Each extra record gets its own copy of the param, so several earlier records of
                // one bill are all handled.
                ControlExecuteParam copy = controlExecuteParam.copy();
                fillMatchInfo(copy, planExecuteRecordList.get(i), relatePlanExecuteRecordMap);
                newParam.add(copy);
            }
        }

        // Copies are added after the loop, so the for-each above never sees the list change.
        controlExecuteParamList.addAll(newParam);

        // 如果不存在匹配的valid记录将其移除，认作没有被预占执行，或则已经被释放.有它就释放，没它就不释放
        Iterator<ControlExecuteParam> iterator = controlExecuteParamList.iterator();
        while (iterator.hasNext()) {
            ControlExecuteParam next = iterator.next();
            // A param that still lacks an original record after filling is removed, so nothing is
            // reversed for it.
            if (Objects.isNull(next.getOriginalPlanExecuteRecord())) {
                iterator.remove();
            }
        }
        // The wrapped strategy is called directly once the list holds only params with records.
        abstractControlExecuteStrategy.beforeDoControl();
    }

    @Override
    public FpmOperateResult<ControlResult> validate() {
        // 如果不存在匹配的valid记录将其移除，认作没有被预占执行，或则已经被释放.有它就释放，没它就不释放
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
        Iterator<ControlExecuteParam> iterator = controlExecuteParamList.iterator();
        while (iterator.hasNext()) {
            ControlExecuteParam next = iterator.next();
            // Applies the same removal rule as beforeDoControl to the list as it stands at
            // validation time.
            if (Objects.isNull(next.getOriginalPlanExecuteRecord())) {
                iterator.remove();
            }
        }
        return abstractControlExecuteStrategy.validate();
    }

    /**
     * Besides the delegate's fill, attaches the records whose relate id is this record's id, or an
     * empty list when there are none.
     */
    private void fillMatchInfo(ControlExecuteParam controlExecuteParam, PlanExecuteRecord planExecuteRecord
            , Map<Long, List<PlanExecuteRecord>> relatePlanExecuteRecordMap) {
        // 将执行记录的匹配信息填充到param
        controlStrategyDelegate.fillMatchInfo(controlExecuteParam, planExecuteRecord);

        // 填充关联的执行记录
        controlExecuteParam.setRelatePlanExecuteRecordList(relatePlanExecuteRecordMap.getOrDefault(planExecuteRecord.getId(), Collections.emptyList()));
    }

    private PlanExecuteOpType getFilterType() {
        PlanExecuteOpType planExecuteOpType = controlContext.getPlanExecuteOpType();
        // Pre-occupy delete and release reverse pre-occupy writes, and cancel and release reverse
        // writes. Any other op type throws, so this strategy runs only for these four.
        switch (planExecuteOpType) {
            case PRE_OCCUPY_DELETE:
            case PRE_OCCUPY_RELEASE:
                return PlanExecuteOpType.PRE_OCCUPY_WRITE;
            case CANCEL:
            case RELEASE:
                return PlanExecuteOpType.WRITE;
            default:
                throw new KDBizException("unKnow reverse PlanExecuteOpType" + planExecuteOpType.getNumber());
        }
    }
}

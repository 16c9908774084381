/*
 * Turns each control param into one param per outstanding pre-occupation write record of the same
 * bill, so every record is released separately. beforeDoControl gathers those records from the
 * context's trace info, keeping only rows that match the entity type and the param bill ids, are
 * not deleted, are of op type PRE_OCCUPY_WRITE and still have an unreleased amount. It groups the
 * records by the delegate's group key and fills the param with the first record of its group. A
 * copy of the param is appended for each further record. Params left without an original record
 * are then removed.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 *
 * 预占释放策略
 *  关联业务单据的预占控制
 */
public class PreOccupyReleaseControlExecuteStrategy extends AbstractControlExecuteStrategy {

    public PreOccupyReleaseControlExecuteStrategy(ControlContext controlContext) {
        super(controlContext);
    }


    /**
     * The group key here is built from the param's match rule. The key above is built from the
     * record's match rule id, and the two must agree for a param to find its records.
     */
    @Override
    public void beforeDoControl() {
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
        Set<Long> bizBillIds = controlExecuteParamList
                .stream()
                .map(ControlExecuteParam::getBillBizInfo)
                .map(BillBizInfo::getBillId)
                .collect(Collectors.toSet());

        Map<String, List<ControlTraceInfo>> controlTraceInfoMap = controlContext.getControlTraceInfoMap();
        Map<String, List<PlanExecuteRecord>> planExecuteRecordMap = controlTraceInfoMap.values()
                .stream()
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .filter(controlTraceInfo -> Objects.equals(controlTraceInfo.getEntityType(), controlContext.getEntityType()))
                .filter(controlTraceInfo -> bizBillIds.contains(controlTraceInfo.getBillId()))
                .map(ControlTraceInfo::getExecuteRecordList)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                //未作废且有未释放预占金额的记录
                .filter(p -> !p.getDeleteStatus())
                .filter(p -> p.getExecuteOpType() == PlanExecuteOpType.PRE_OCCUPY_WRITE)
                .filter(p -> p.getUnReleaseAmt().compareTo(BigDecimal.ZERO) != 0)
                //按照规则分组
                .collect(Collectors.groupingBy(p ->
                        controlStrategyDelegate.getGroupKey(p.getBillBizInfo(), p.getMatchRuleId())));
        // Copies are collected in a separate list and appended after the loop, because adding to
        // the list during the for-each would break its iteration.
        List<ControlExecuteParam> newParam = new ArrayList<>(4);
        for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
            String groupKey = controlStrategyDelegate.getGroupKey(controlExecuteParam.getBillBizInfo(), controlExecuteParam.getMatchRule());
            List<PlanExecuteRecord> planExecuteRecordList = planExecuteRecordMap.getOrDefault(groupKey, Collections.emptyList());
            if(EmptyUtil.isEmpty(planExecuteRecordList)){
                continue;
            }
            //先复用当前参数填充第一笔预占记录，其余预占记录复制参数后填充
            fillMatchInfo(controlExecuteParam, planExecuteRecordList.get(0));
            //准备插入到队尾，不对原集合操作，防止影响遍历
            for(int i = 1 ; i < planExecuteRecordList.size() ; i++){
                // For example, a group with three records fills the current param with the first
                // record and appends two copies for the other two.
                ControlExecuteParam copy = controlExecuteParam.copy();
                fillMatchInfo(copy, planExecuteRecordList.get(i));
                newParam.add(copy);
            }
        }
        controlExecuteParamList.addAll(newParam);
        //剔除没有原始预占记录的无效控制
        Iterator<ControlExecuteParam> iterator = controlExecuteParamList.iterator();
        // Removes, through the iterator, every param whose original record is still null after
        // filling, so later steps always have one.
        while (iterator.hasNext()){
            ControlExecuteParam next = iterator.next();
            if(Objects.isNull(next.getOriginalPlanExecuteRecord())){
                iterator.remove();
            }
        }
    }

    /**
     * After the delegate fills in the match info, the amount is overwritten with the record's
     * negated unreleased amount. For example, an unreleased 250 becomes -250.
     */
    private void fillMatchInfo(ControlExecuteParam controlExecuteParam, PlanExecuteRecord planExecuteRecord) {
        controlStrategyDelegate.fillMatchInfo(controlExecuteParam, planExecuteRecord);
        //释放金额以预占记录的未释放金额为准
        controlExecuteParam.setActAmount(planExecuteRecord.getUnReleaseAmt().negate(), true);
    }


}

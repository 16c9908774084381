/*
 * Wraps another control-execute strategy so that validation always reports success. validate first
 * runs the wrapped strategy's validate. If that fails, it moves the affected execute params from
 * the context's pending list to its failed list with a cause. It then saves one FAILURE plan
 * execute record per failed param in a new transaction, and returns success with an empty
 * ControlResult. The cause is chosen in order: the joined message list, then the result data's
 * errMsg, then a per-bill-id message map.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.repository.IControlRepository;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;
import kd.tmc.fpm.business.servicefactory.FpmServiceFactory;

import org.apache.commons.collections4.MapUtils;

/**
 * 容错  记录失败信息并保存失败的执行记录，始终返回成功
 *
 */
public class FailoverControlExecuteStrategy extends AbstractDecorationControlExecuteStrategy {

    /**
     * Used only to persist the failure records built in saveErrorPlanExecuteRecord.
     */
    private IControlRepository controlRepository = FpmServiceFactory.getBizService(IControlRepository.class);

    public FailoverControlExecuteStrategy(AbstractControlExecuteStrategy controlExecuteStrategy) {
        super(controlExecuteStrategy);
    }

    /**
     * Filling must run before saving, because saving reads the context's failed list that filling
     * adds to; params already failed in the context before this call are saved too.
     */
    @Override
    public FpmOperateResult<ControlResult> validate() {
        fillErrorMsgIfNeed();
        saveErrorPlanExecuteRecord();
        return FpmOperateResult.success(new ControlResult());
    }

    private void fillErrorMsgIfNeed() {
        FpmOperateResult<ControlResult> result = abstractControlExecuteStrategy.validate();
        // A null or successful wrapped result leaves both lists untouched, but saving still runs
        // over whatever failed list the context already holds.
        if (Objects.isNull(result)) {
            return;
        }
        if (result.isSuccess()) {
            return;
        }
        // Messages are joined with commas, e.g. ["A","B"] gives "A,B"; a null list is treated as
        // empty so the join yields "".
        String errorMsg = String.join(",", Optional.ofNullable(result.getMessageList()).orElse(Collections.emptyList()));
        if (EmptyUtil.isNoEmpty(errorMsg)) {
            doFillErrorMsg(errorMsg);
            return;
        }

        // Reached only when the message list gave no text: a whole-batch errMsg is tried before
        // the per-bill map.
        ControlResult resultData = result.getData();
        String errMsg = resultData.getErrMsg();
        if (EmptyUtil.isNoEmpty(errMsg)) {
            doFillErrorMsg(errMsg);
            return;
        }
        Map<Long, String> errIdMsgInfo = resultData.getErrIdMsgInfo();
        doFillErrorMsg(errIdMsgInfo);
    }

    /**
     * Only params whose bill id maps to a non-empty message are moved; e.g. map {1001:"X"} with
     * params for bills 1001 and 1002 moves 1001 and leaves 1002 pending.
     */
    private void doFillErrorMsg(Map<Long, String> errIdMsgInfo) {
        if (MapUtils.isEmpty(errIdMsgInfo)) {
            return;
        }
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
        Iterator<ControlExecuteParam> iterator = controlExecuteParamList.iterator();
        while (iterator.hasNext()) {
            ControlExecuteParam controlExecuteParam = iterator.next();
            String errorMsg = errIdMsgInfo.getOrDefault(controlExecuteParam.getBillBizInfo().getBillId(), "");
            if (EmptyUtil.isEmpty(errorMsg)) {
                continue;
            }
            controlExecuteParam.setFailedCause(errorMsg);
            controlContext.addFailedControlExecuteParam(controlExecuteParam);
            // Removal goes through the iterator so the pending list can shrink during the walk.
            iterator.remove();
        }
    }

    /**
     * Every pending param gets the same cause, and the list is cleared only after the loop, since
     * removing inside forEach would break the iteration.
     */
    private void doFillErrorMsg(String errorMsg) {
        controlContext.getControlExecuteParamList().forEach(controlExecuteParam -> {
            controlExecuteParam.setFailedCause(errorMsg);
            controlContext.addFailedControlExecuteParam(controlExecuteParam);
        });

        controlContext.getControlExecuteParamList().clear();
    }

    /**
     * Each failed param becomes one record built by the delegate, then marked FAILURE with the
     * current date and its failed cause as the reason.
     */
    private void saveErrorPlanExecuteRecord() {
        List<ControlExecuteParam> failedControlExecuteParamList = controlContext.getFailedControlExecuteParamList();
        if (EmptyUtil.isEmpty(failedControlExecuteParamList)) {
            return;
        }

        List<PlanExecuteRecord> planExecuteRecordList = new ArrayList<>(failedControlExecuteParamList.size());
        for (ControlExecuteParam controlExecuteParam : failedControlExecuteParamList) {
            PlanExecuteRecord planExecuteRecord = controlStrategyDelegate.createPlanExecuteRecord(controlExecuteParam);
            planExecuteRecord.setExecuteStatus(PlanExecuteStatus.FAILURE);
            planExecuteRecord.setExecuteDate(DateUtils.getCurrentDate());
            planExecuteRecord.setErrReason(controlExecuteParam.getFailedCause());
            planExecuteRecordList.add(planExecuteRecord);
        }
        // 单独开启事务执行
        try (TXHandle requiresNew = TX.requiresNew()) {
            // The whole list is saved in one call inside the requiresNew handle, which is closed
            // when the try block ends.
            controlRepository.savePlanExecuteRecord(planExecuteRecordList);
        }

    }


}

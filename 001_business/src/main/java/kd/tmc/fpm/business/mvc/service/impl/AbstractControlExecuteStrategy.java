/*
 * Base of the control strategies, supplying the default for each of the three steps.
 * beforeDoControl does nothing, validate always succeeds with an empty result, and handleRecord
 * turns every control parameter into an execute record to save. Each instance builds its own
 * delegate from the shared context. Subclasses override a step, or only the way an original record
 * is reversed.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fpm.business.domain.model.control.ControlUpdateInfo;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * 控制执行策略：beforeDoControl 准备参数，validate 校验，handleRecord 生成要保存的执行记录
 */
public abstract class AbstractControlExecuteStrategy {

    protected Log logger = LogFactory.getLog(getClass());

    protected ControlContext controlContext;

    protected ControlStrategyDelegate controlStrategyDelegate;

    public AbstractControlExecuteStrategy(ControlContext controlContext) {
        this.controlContext = controlContext;
        // A decorator overwrites this with the wrapped strategy's delegate, so that the record
        // caches are shared along the chain.
        this.controlStrategyDelegate = new ControlStrategyDelegate(controlContext);
    }

    public void beforeDoControl() {
    }

    public FpmOperateResult<ControlResult> validate() {
        return FpmOperateResult.success(new ControlResult());
    }

    /**
     * 每个参数一条本次操作的记录；参数带原执行记录（释放）时，原记录的未释放金额减去本次释放的金额
     */
    public ControlUpdateInfo handleRecord() {
        ControlUpdateInfo controlUpdateInfo = new ControlUpdateInfo();
        for (ControlExecuteParam controlExecuteParam : controlContext.getControlExecuteParamList()) {
            PlanExecuteRecord planExecuteRecord = controlStrategyDelegate.createPlanExecuteRecord(controlExecuteParam);
            PlanExecuteRecord original = controlExecuteParam.getOriginalPlanExecuteRecord();
            // Only parameters that carry an original record, as in a release or cancel, get the
            // back link; the original is then queued for update as well as the new record being
            // saved.
            if (Objects.nonNull(original)) {
                planExecuteRecord.setRelateRecordId(original.getId());
                reverseOriginalRecord(original, planExecuteRecord);
                controlUpdateInfo.addUpdatePlanExecuteRecord(original);
            }
            // Runs after the reversal because a subclass may rewrite the new record's amount
            // inside reverseOriginalRecord.
            controlStrategyDelegate.addWaitConsumeInfo(planExecuteRecord);
            controlUpdateInfo.addSavePlanExecuteRecord(planExecuteRecord);
        }
        // Must run last: it needs every new record in the update info to resolve related records
        // and to sum up the amount changes.
        controlStrategyDelegate.fillCompleteControlUpdateInfo(controlUpdateInfo);
        return controlUpdateInfo;
    }

    /**
     * 原记录的未释放金额减去本次释放的金额（本次记录的金额为负）
     */
    protected void reverseOriginalRecord(PlanExecuteRecord original, PlanExecuteRecord planExecuteRecord) {
        // A release record of -200 passes 200 to the original record's update.
        original.updateUnReleaseAmt(planExecuteRecord.getActAmount().negate());
    }
}

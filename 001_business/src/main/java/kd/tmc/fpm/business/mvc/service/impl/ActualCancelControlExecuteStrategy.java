/*
 * Cancel strategy that writes off the original record in full rather than by the parameter's
 * amount; the service picks it for cancel and release operations.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.math.BigDecimal;

import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;

/**
 * 冲销原执行记录：本次操作的记录冲回原记录的全部未释放金额；作废、删除时原记录标记删除并关联本次记录
 */
public class ActualCancelControlExecuteStrategy extends AbstractControlExecuteStrategy {

    public ActualCancelControlExecuteStrategy(ControlContext controlContext) {
        super(controlContext);
    }

    @Override
    protected void reverseOriginalRecord(PlanExecuteRecord original, PlanExecuteRecord planExecuteRecord) {
        // An original with 800 unreleased gives this record -800 and leaves the original at 0,
        // whatever amount the parameter carried.
        planExecuteRecord.setActAmount(original.getUnReleaseAmt().negate());
        original.setUnReleaseAmt(BigDecimal.ZERO);
        if (controlContext.getPlanExecuteOpType().isDelete()) {
            original.setDeleteStatus(Boolean.TRUE);
            original.setRelateRecordId(planExecuteRecord.getId());
        }
    }
}

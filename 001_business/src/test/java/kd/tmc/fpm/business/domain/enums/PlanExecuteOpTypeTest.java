/*
 * Checks that every PlanExecuteOpType round-trips through get(number) and that each op's value is
 * known to the common ExecutePlanOpTypeEnum. It also checks that get returns null for an unknown
 * code and that the classification flags answer as expected for a sample of ops.
 */
package kd.tmc.fpm.business.domain.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tmc.fpm.common.enums.ExecutePlanOpTypeEnum;

class PlanExecuteOpTypeTest {

    @Test
    void sharesCodesWithCommonEnumAndClassifiesOperations() {
        for (PlanExecuteOpType op : PlanExecuteOpType.values()) {
            assertEquals(op, PlanExecuteOpType.get(op.getNumber()));
            // op.name() is the failure message, so a failure names the op whose value has no
            // counterpart.
            assertTrue(ExecutePlanOpTypeEnum.get(op.getValue()) != null, op.name());
        }
        // "Z" is not any op's number, so the lookup yields null instead of throwing.
        assertNull(PlanExecuteOpType.get("Z"));
        assertTrue(PlanExecuteOpType.WRITE.isPositiveOp() && PlanExecuteOpType.PRE_OCCUPY_WRITE.isPositiveOp());
        assertFalse(PlanExecuteOpType.RELEASE.isPositiveOp());
        assertTrue(PlanExecuteOpType.RELEASE.isRelease() && PlanExecuteOpType.PRE_OCCUPY_RELEASE.isRelease());
        assertTrue(PlanExecuteOpType.CANCEL.isDelete() && PlanExecuteOpType.PRE_OCCUPY_DELETE.isOccupyCancel());
        assertFalse(PlanExecuteOpType.CANCEL.isOccupy());
    }
}

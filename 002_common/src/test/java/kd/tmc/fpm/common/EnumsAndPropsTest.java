/*
 * Checks two groups of static constants: the lookups on ExecutePlanOpTypeEnum by operation code,
 * and the maps on EvaluateAmtProp and EvaluateAmtDetailProp that turn a dimension type number into
 * a form field key. Both tests only read shared static state, so they can run in any order.
 */
package kd.tmc.fpm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tmc.fpm.common.enums.DetailDimTypeEnum;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.enums.ExecutePlanOpTypeEnum;
import kd.tmc.fpm.common.property.EvaluateAmtDetailProp;
import kd.tmc.fpm.common.property.EvaluateAmtProp;

class EnumsAndPropsTest {

    @Test
    void looksUpExecuteOpCodesAndGroupsThem() {
        assertEquals(ExecutePlanOpTypeEnum.PREEMPTED_WRITE, ExecutePlanOpTypeEnum.get("C"));
        assertEquals("执行数写人", ExecutePlanOpTypeEnum.getName("A"));
        // Lowercase "c" must not find the "C" constant, so the code lookup is case-sensitive; the
        // next line shows a null code gives null rather than an exception.
        assertNull(ExecutePlanOpTypeEnum.get("c"));
        assertNull(ExecutePlanOpTypeEnum.getName(null));
        for (ExecutePlanOpTypeEnum op : ExecutePlanOpTypeEnum.values()) {
            // The exclusive-or requires every constant to fall into exactly one of the two groups,
            // so a constant added to neither group or to both fails here under its own name.
            assertTrue(ExecutePlanOpTypeEnum.isPreemptedExecuteOp(op) ^ ExecutePlanOpTypeEnum.isWriteExecuteOp(op), op.name());
        }
        assertTrue(ExecutePlanOpTypeEnum.isWriteExecuteOp(ExecutePlanOpTypeEnum.get("F")));
        assertFalse(ExecutePlanOpTypeEnum.isPreemptedExecuteOp(null));
    }

    @Test
    void evaluateFormsMapDimensionTypesToFieldKeys() {
        assertEquals(EvaluateAmtProp.EVAL_REPORT_ORG, EvaluateAmtProp.EVAL_ENTRY_DIM_TYPE_FIELD_MAP.get(DimsionEnums.ORG.getNumber()));
        // The entry map of EvaluateAmtProp has no period key, while its sum map does, so the
        // period field is looked up only on the sum entry.
        assertNull(EvaluateAmtProp.EVAL_ENTRY_DIM_TYPE_FIELD_MAP.get(DimsionEnums.PERIOD.getNumber()));
        assertEquals(EvaluateAmtProp.ENTRY_PERIOD, EvaluateAmtProp.SUM_ENTRY_DIM_TYPE_FIELD_MAP.get(DimsionEnums.PERIOD.getNumber()));
        assertNull(EvaluateAmtDetailProp.MAIN_ENTRY_DIM_TYPE_FIELD_MAP.get(DimsionEnums.PERIOD.getNumber()));
        assertEquals(EvaluateAmtDetailProp.DETAIL_SETTLE_TYPE,
                EvaluateAmtDetailProp.DETAIL_ENTRY_DIM_TYPE_FIELD_MAP.get(DimsionEnums.SETLTMENT.getNumber()));
        // Extra detail types map to the shared prefix plus their number, so EXTRA_3 maps to the
        // prefix followed by 3.
        assertEquals(EvaluateAmtDetailProp.DETAIL_DETAIL_EXT_PREFIX + 3,
                EvaluateAmtDetailProp.DETAIL_ENTRY_DIM_TYPE_FIELD_MAP.get(DetailDimTypeEnum.EXTRA_3.getValue()));
        // six dimension types and sixteen detail types, none overwriting another
        assertEquals(22, EvaluateAmtDetailProp.DETAIL_ENTRY_DIM_TYPE_FIELD_MAP.size());
        assertEquals(EvaluateAmtDetailProp.DETAIL_COMPANY,
                EvaluateAmtDetailProp.MAIN_DETAIL_ENTRY_OPTIONAL_DIM_FIELD_MAP.get(EvaluateAmtDetailProp.MAIN_COMPANY));
        // The maps are shared static tables and must reject writes, so no caller can change them
        // for the others.
        assertThrows(UnsupportedOperationException.class, () -> EvaluateAmtProp.SUM_ENTRY_DIM_TYPE_FIELD_MAP.put("x", "y"));
    }
}

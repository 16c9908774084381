/*
 * Checks how ExecuteTimeServiceImpl.hasConfig decides whether an operation on a bill triggers plan
 * control, and how ControlTimeConverter turns a saved configuration into a ControlTime. Each test
 * saves a fresh fpm_executetime record through executeTime under a newly generated system id, so
 * no test can match another test's configuration. The id-based hasConfig overload looks the
 * configuration up and returns a Tuple: item1 holds the decision, and item2 holds the matched
 * ControlTime or null. The ControlTime overload decides from the given object and returns a plain
 * boolean.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.mvc.converter.control.ControlTimeConverter;

class ExecuteTimeServiceImplTest {

    /**
     * Bill entity key used in both the pre-occupy row and the actual row of the saved
     * configuration.
     */
    private static final String BILL = "cas_paybill";

    /**
     * Saves one configuration for systemId with one pre-occupy row, one actual row and controlled
     * report type id 5, and returns the saved object. Operation lists are stored wrapped in
     * commas, and the actual row's bill key is padded with spaces; the tests below still expect
     * matches on BILL for both rows.
     */
    private static DynamicObject executeTime(long systemId, boolean enable) {
        DynamicObject config = TmcDataServiceHelper.newDynamicObject("fpm_executetime");
        config.set("bodysys", systemId);
        config.set("enable", enable);
        DynamicObject pre = config.getDynamicObjectCollection("entryentity").addNew();
        pre.set("prebizbill", BILL);
        pre.set("pretime", ",submit,");
        pre.set("releasepretime", ",audit,");
        pre.set("cancelpretime", ",unsubmit,");
        DynamicObject act = config.getDynamicObjectCollection("entryentity_actual").addNew();
        act.set("actbizbill", " " + BILL + " ");
        act.set("acttime", ",pay,");
        act.set("releaseacttime", ",refund,");
        act.set("cancelacttime", ",cancelpay,");
        // Report type id 5 is what the converter test expects back from getControledReportTypeIds.
        config.getDynamicObjectCollection("controlledreporttype").addNew().set("fbasedataid", 5L);
        return TmcDataServiceHelper.save(new DynamicObject[]{config})[0];
    }

    @Test
    void operationTriggersControlOnlyWhenListedForTheBill() {
        long systemId = DB.genGlobalLongId();
        executeTime(systemId, true);
        ExecuteTimeServiceImpl service = new ExecuteTimeServiceImpl();

        // submit is listed in pretime, which answers PRE_OCCUPY_WRITE; the matched configuration
        // comes back with the same system id.
        Tuple<Boolean, ControlTime> preOccupy = service.hasConfig(systemId, "submit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE);
        assertTrue(preOccupy.item1);
        assertEquals(systemId, preOccupy.item2.getSystemId());
        // The key pay-1 still matches the listed pay from acttime for WRITE, even with the padded
        // bill key on the actual row.
        assertTrue(service.hasConfig(systemId, "pay-1", BILL, PlanExecuteOpType.WRITE).item1);
        // unsubmit comes from cancelpretime for PRE_OCCUPY_DELETE, and refund comes from
        // releaseacttime for RELEASE.
        assertTrue(service.hasConfig(systemId, "unsubmit", BILL, PlanExecuteOpType.PRE_OCCUPY_DELETE).item1);
        assertTrue(service.hasConfig(systemId, "refund", BILL, PlanExecuteOpType.RELEASE).item1);

        // audit is listed only in releasepretime, so it does not count for PRE_OCCUPY_WRITE; a
        // miss gives false and a null ControlTime.
        Tuple<Boolean, ControlTime> unlisted = service.hasConfig(systemId, "audit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE);
        assertFalse(unlisted.item1);
        assertNull(unlisted.item2);
        // pay is listed for writing, but CANCEL does not match it; the cancel lists hold unsubmit
        // and cancelpay.
        assertFalse(service.hasConfig(systemId, "pay", BILL, PlanExecuteOpType.CANCEL).item1);
        // The remaining misses are another bill, a null operation and an unknown system id, each
        // giving false.
        assertFalse(service.hasConfig(systemId, "submit", "other_bill", PlanExecuteOpType.PRE_OCCUPY_WRITE).item1);
        assertFalse(service.hasConfig(systemId, null, BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE).item1);
        assertFalse(service.hasConfig(DB.genGlobalLongId(), "submit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE).item1);
    }

    @Test
    void disabledOrMissingConfigurationTriggersNothing() {
        long systemId = DB.genGlobalLongId();
        // Converting the disabled record directly lets the ControlTime overload be tested without
        // the id lookup.
        ControlTime disabled = new ControlTimeConverter().convert(executeTime(systemId, false));
        ExecuteTimeServiceImpl service = new ExecuteTimeServiceImpl();

        // The id lookup finds the record but ignores it because enable is false.
        assertFalse(service.hasConfig(systemId, "submit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE).item1);
        assertFalse(service.hasConfig(disabled, "submit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE));
        assertFalse(service.hasConfig((ControlTime) null, "submit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE));
        // The stored record stays disabled, so the true result shows that this overload reads only
        // the object's own enable flag.
        disabled.setEnable(true);
        assertTrue(service.hasConfig(disabled, "submit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE));
        // With no pre-time rows, nothing lists submit, so the enabled object no longer triggers.
        disabled.setControlPreTimeList(Collections.emptyList());
        assertFalse(service.hasConfig(disabled, "submit", BILL, PlanExecuteOpType.PRE_OCCUPY_WRITE));
    }

    @Test
    void convertsConfigurationWithItsTimeRowsAndReportTypes() {
        long systemId = DB.genGlobalLongId();
        DynamicObject saved = executeTime(systemId, true);

        ControlTime controlTime = new ControlTimeConverter().convert(saved);

        // assertSame requires the converter to carry the saved primary key object itself as the
        // id.
        assertSame(saved.getPkValue(), controlTime.getId());
        // The stored value ",submit," becomes the one-element list [submit], with the wrapping
        // commas dropped.
        assertEquals(Collections.singletonList("submit"), controlTime.getControlPreTimeList().get(0).getPreTime());
        assertEquals(BILL, controlTime.getControlPreTimeList().get(0).getBizBill());
        assertEquals(Arrays.asList("cancelpay"), controlTime.getControlActTimeList().get(0).getCancelActTime());
        assertEquals(Collections.singletonList(5L), controlTime.getControledReportTypeIds());

        // The collection is cleared only in memory; converting again yields an empty id list, not
        // null.
        saved.getDynamicObjectCollection("controlledreporttype").clear();
        assertTrue(new ControlTimeConverter().convert(saved).getControledReportTypeIds().isEmpty());
    }
}

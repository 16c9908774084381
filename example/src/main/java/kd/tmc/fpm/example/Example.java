package kd.tmc.fpm.example;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.mvc.service.impl.ExecuteTimeServiceImpl;
import kd.tmc.fpm.common.constant.FpmEntityConst;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.helper.ReferenceServiceHelper;
import kd.tmc.fpm.common.result.ReferenceResult;

/**
 * Does the host's part: saves a small fund plan system through the data service, then calls the
 * module's starts on it and prints what they return.
 */
public class Example {

    public static void main(String[] args) {
        DynamicObject system = save("fpm_bodysysmanage", "number", "FPS-01");
        DynamicObject orgDim = save("fpm_dimension", "bodysystem", system, "dimtype", DimsionEnums.ORG.getNumber());
        DynamicObject subjectDim = save("fpm_dimension", "bodysystem", system, "dimtype", DimsionEnums.SUBJECT.getNumber());
        save("fpm_member", "bodysystem", system, "dimension", orgDim, "dimtype", DimsionEnums.ORG.getNumber(), "number", "HQ");
        save("fpm_member", "bodysystem", system, "dimension", subjectDim, "dimtype", DimsionEnums.SUBJECT.getNumber(), "number", "101");
        save("fpm_member", "bodysystem", system, "dimension", subjectDim, "dimtype", DimsionEnums.SUBJECT.getNumber(), "number", "102");
        save("fpm_template", "model", system, "number", "T-01");
        save("fpm_matchrule", "bodysys", system, "number", "R-01");

        List<Long> systemIds = Collections.singletonList((Long) system.getPkValue());
        for (boolean needDetailObj : new boolean[]{false, true}) {
            for (ReferenceResult result : ReferenceServiceHelper.bodySysReference(systemIds, needDetailObj)) {
                System.out.println("bodySysReference(needDetailObj=" + needDetailObj + ") of system " + result.getSourceId());
                System.out.println("  ids:     " + result.getReferenceObjIdMap());
                result.getReferenceObjMap().forEach((entity, objects) -> System.out.println("  objects: " + entity + " x" + objects.size()
                        + " loaded as " + objects.get(0).getDataEntityType().getName()));
            }
        }

        // execute-time configuration: pre-occupy on submit, actual occupation on pay (operation codes may carry a "-n" suffix)
        DynamicObject executeTime = TmcDataServiceHelper.newDynamicObject(FpmEntityConst.ENTITY_FPM_EXECUTETIME);
        executeTime.set("bodysys", system);
        executeTime.set("enable", true);
        DynamicObject preTime = executeTime.getDynamicObjectCollection("entryentity").addNew();
        preTime.set("prebizbill", "cas_paybill");
        preTime.set("pretime", ",submit,");
        DynamicObject actTime = executeTime.getDynamicObjectCollection("entryentity_actual").addNew();
        actTime.set("actbizbill", "cas_paybill");
        actTime.set("acttime", ",pay,");
        TmcDataServiceHelper.save(new DynamicObject[]{executeTime});
        ExecuteTimeServiceImpl executeTimeService = new ExecuteTimeServiceImpl();
        for (String operation : new String[]{"submit", "pay-1", "audit"}) {
            for (PlanExecuteOpType opType : new PlanExecuteOpType[]{PlanExecuteOpType.PRE_OCCUPY_WRITE, PlanExecuteOpType.WRITE}) {
                System.out.println("hasConfig(cas_paybill, " + operation + ", " + opType + ") = "
                        + executeTimeService.hasConfig(systemIds.get(0), operation, "cas_paybill", opType).item1);
            }
        }
    }

    private static DynamicObject save(String entityNumber, Object... keyValues) {
        DynamicObject object = TmcDataServiceHelper.newDynamicObject(entityNumber);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        return TmcDataServiceHelper.save(new DynamicObject[]{object})[0];
    }
}

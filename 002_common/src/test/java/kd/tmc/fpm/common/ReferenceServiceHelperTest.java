/*
 * Exercises ReferenceServiceHelper.bodySysReference against records saved through
 * TmcDataServiceHelper. The first test checks id grouping: one result per requested system in
 * request order, reference kinds in a fixed key order, members split into one key per dimension
 * type, and an empty map for a system nothing references. The second test asks for detail objects
 * as well and checks that each comes back under its member type's metadata with its stored fields.
 * Each test saves its own systems and reads only results for those ids.
 */
package kd.tmc.fpm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.helper.ReferenceServiceHelper;
import kd.tmc.fpm.common.result.ReferenceResult;

class ReferenceServiceHelperTest {

    /**
     * Builds a record from alternating name and value arguments, saves it and returns its primary
     * key; the arguments must come in pairs, because an odd count reads past the end of the array.
     */
    private static Long save(String entity, Object... keyValues) {
        DynamicObject object = TmcDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        return (Long) TmcDataServiceHelper.save(new DynamicObject[]{object})[0].getPkValue();
    }

    @Test
    void groupsReferencesPerKindAndMemberTypeInFixedOrder() {
        Long system = save("fpm_bodysysmanage");
        Long other = save("fpm_bodysysmanage");
        // Nothing is saved against this system, yet it is still requested, so its result must
        // appear with an empty id map.
        Long unused = save("fpm_bodysysmanage");
        Long matchRule = save("fpm_matchrule", "bodysys", system);
        Long dim = save("fpm_dimension", "bodysystem", system);
        Long org = save("fpm_member", "bodysystem", system, "dimtype", DimsionEnums.ORG.getNumber());
        Long subject1 = save("fpm_member", "bodysystem", system, "dimtype", DimsionEnums.SUBJECT.getNumber());
        Long subject2 = save("fpm_member", "bodysystem", system, "dimtype", DimsionEnums.SUBJECT.getNumber());
        Long template = save("fpm_template", "model", system);
        Long otherTemplate = save("fpm_template", "model", other);
        // The aux field belongs to the other system, so it shows up only in that system's result,
        // after its template.
        save("fpm_auxiliaryfields", "bodysys", other);

        // Passing false asks for ids only, which is why the object map of the first result is
        // checked to be empty.
        List<ReferenceResult> results = ReferenceServiceHelper.bodySysReference(Arrays.asList(system, other, unused), false);

        assertEquals(3, results.size());
        Map<String, List<Object>> ids = results.get(0).getReferenceObjIdMap();
        // Key order is part of the contract: template first, then dimension, then the member keys,
        // with the match rule last.
        List<String> keys = orderedKeys(ids);
        assertEquals(Arrays.asList("fpm_template", "fpm_dimension"), keys.subList(0, 2));
        // Members of one system are split into one key per dimension type; the order of the two
        // member keys between themselves is not fixed, so they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("fpm_orgmember", "fpm_subjectmember")), new HashSet<>(keys.subList(2, 4)));
        assertEquals("fpm_matchrule", keys.get(4));
        assertEquals(Collections.singletonList(template), ids.get("fpm_template"));
        assertEquals(Collections.singletonList(dim), ids.get("fpm_dimension"));
        assertEquals(Collections.singletonList(org), ids.get(DimsionEnums.ORG.getMetadata()));
        // Both subject members land in the same list, in the order they were saved.
        assertEquals(Arrays.asList(subject1, subject2), ids.get(DimsionEnums.SUBJECT.getMetadata()));
        assertEquals(Collections.singletonList(matchRule), ids.get("fpm_matchrule"));
        assertTrue(results.get(0).getReferenceObjMap().isEmpty());

        assertEquals(Arrays.asList("fpm_template", "fpm_auxiliaryfields"), orderedKeys(results.get(1).getReferenceObjIdMap()));
        assertEquals(Collections.singletonList(otherTemplate), results.get(1).getReferenceObjIdMap().get("fpm_template"));
        // Results follow the order of the requested ids, so index 2 is the unused system.
        assertEquals(unused, results.get(2).getSourceId());
        assertTrue(results.get(2).getReferenceObjIdMap().isEmpty());
    }

    @Test
    void detailObjectsAreReloadedWithTheirMemberTypeMetadata() {
        Long system = save("fpm_bodysysmanage");
        Long period = save("fpm_member", "bodysystem", system, "dimtype", DimsionEnums.PERIOD.getNumber(), "number", "2026-01");
        save("fpm_matchrule", "bodysys", system, "number", "R1");

        // Passing true loads the referenced objects as well as their ids.
        ReferenceResult result = ReferenceServiceHelper.bodySysReference(Collections.singletonList(system), true).get(0);

        List<DynamicObject> members = result.getReferenceObjMap().get(DimsionEnums.PERIOD.getMetadata());
        assertEquals(period, members.get(0).getPkValue());
        // The member comes back typed with its dimension type's metadata name rather than the
        // entity it was saved under.
        assertEquals(DimsionEnums.PERIOD.getMetadata(), members.get(0).getDataEntityType().getName());
        assertEquals("2026-01", members.get(0).getString("number"));
        assertEquals("R1", result.getReferenceObjMap().get("fpm_matchrule").get(0).getString("number"));
    }

    /**
     * Copies the keys in the map's iteration order, so that the order can be asserted as a list.
     */
    private static List<String> orderedKeys(Map<String, ?> map) {
        return Arrays.asList(map.keySet().toArray(new String[0]));
    }
}

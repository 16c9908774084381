package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's data service: one in-memory store, entity name -> id -> object.
 * Saved and loaded objects are copies, so a change takes effect only when it is saved.
 * Select lists are not applied: loads give whole objects.
 */
public class TmcDataServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static DynamicObject newDynamicObject(String entityNumber) {
        return new DynamicObject(new MainEntityType(entityNumber));
    }

    /** Saves each object under its type name; missing ids of the objects and their entry rows are generated. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            assignIds(object);
            table(object.getDataEntityType().getName()).put(key(object.getPkValue()), object.copy());
        }
        return dataEntities;
    }

    public static boolean exists(Object pk, String entityNumber) {
        return pk != null && table(entityNumber).containsKey(key(pk));
    }

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        DynamicObject object = pk == null ? null : table(entityNumber).get(key(pk));
        return object == null ? null : object.copy();
    }

    public static DynamicObject loadSingle(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObject[] found = load(entityNumber, selectFields, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters) {
        return table(entityNumber).values().stream()
                .filter(object -> filters == null || Stream.of(filters).filter(Objects::nonNull).allMatch(f -> f.test(object)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    /**
     * Loads by primary key with the given metadata. A form that extends a stored entity (a member type
     * of fpm_member, say) keeps no table of its own, so a key not in its table is looked up in every table.
     */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = table(type.getName()).get(key(pk));
            if (object == null) {
                object = STORE.values().stream().map(t -> t.get(key(pk))).filter(Objects::nonNull).findFirst().orElse(null);
            }
            if (object != null) {
                result.add(object.copy(type));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static int count(String entityNumber, QFilter[] filters) {
        return load(entityNumber, "id", filters).length;
    }

    private static Map<Object, DynamicObject> table(String entityNumber) {
        return STORE.computeIfAbsent(entityNumber, name -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    private static void assignIds(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            object.set("id", DB.genGlobalLongId());
        }
        object.getValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(TmcDataServiceHelper::assignIds));
    }

    /** Removes the objects that match the filters; returns how many. */
    public static int delete(String entityNumber, QFilter[] filters) {
        DynamicObject[] found = load(entityNumber, "id", filters);
        Stream.of(found).forEach(object -> table(entityNumber).remove(key(object.getPkValue())));
        return found.length;
    }
}

package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform: a bag of named values with a type name. "id" is the primary key.
 * A reference may be held as a DynamicObject or as a plain id, under "x" or under its column "x_id";
 * dotted paths ("bodysys.id") read through references.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
    }

    public Object get(String prop) {
        if (values.containsKey(prop)) {
            return values.get(prop);
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            Object ref = get(prop.substring(0, dot));
            String rest = prop.substring(dot + 1);
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).get(rest);
            }
            return "id".equals(rest) && !(ref instanceof DynamicObjectCollection) ? ref : null;
        }
        if (prop.endsWith("_id")) {
            Object ref = values.get(prop.substring(0, prop.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return values.get(prop + "_id");
    }

    public long getLong(String prop) {
        Object value = get(prop);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    /** An unset amount reads as zero, as the host's decimal fields do. */
    public BigDecimal getBigDecimal(String prop) {
        Object value = get(prop);
        return value == null || value.toString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public int getInt(String prop) {
        return (int) getLong(prop);
    }

    public String getString(String prop) {
        Object value = get(prop);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String prop) {
        Object value = get(prop);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
    }

    public Date getDate(String prop) {
        Object value = get(prop);
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    public DynamicObject getDynamicObject(String prop) {
        Object value = get(prop);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if ("".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0L)) {
            return null;
        }
        DynamicObject ref = new DynamicObject(new DynamicObjectType(prop));
        ref.set("id", value);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String entryName) {
        return (DynamicObjectCollection) values.computeIfAbsent(entryName, DynamicObjectCollection::new);
    }

    /** A copy whose entries are copied too; referenced objects are shared. */
    public DynamicObject copy() {
        return copy(type);
    }

    /** The same copy under another type, as the host gives an object loaded with another form's metadata. */
    public DynamicObject copy(DynamicObjectType newType) {
        DynamicObject copy = new DynamicObject(newType);
        values.forEach((k, v) -> copy.values.put(k, v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).copy() : v));
        return copy;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}

package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform: a filter "property operator value", with further conditions
 * joined by and(), tested against objects of the in-memory store. A dotted property reads through
 * references and matches when any row of an entry on the path matches; a reference compares by its id.
 */
public class QFilter {
    private final String property;
    private final String compareOp;
    private final Object value;
    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilter(String property, String compareOp, Object value) {
        this.property = property;
        this.compareOp = compareOp;
        this.value = value;
    }

    /** Joins the condition to this filter in place and returns it. */
    public QFilter and(String property, String compareOp, Object value) {
        andFilters.add(new QFilter(property, compareOp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject object) {
        if (values(object, property).stream().noneMatch(this::matches)) {
            return false;
        }
        return andFilters.stream().allMatch(filter -> filter.test(object));
    }

    private boolean matches(Object actual) {
        switch (compareOp.trim().toLowerCase()) {
            case "=":
                return same(actual, value);
            case "in":
                Collection<?> list = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return list.stream().anyMatch(item -> same(actual, item));
            default:
                throw new UnsupportedOperationException("operator " + compareOp);
        }
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return actual != null && expected != null && actual.toString().equals(expected.toString());
    }

    private static List<Object> values(DynamicObject object, String path) {
        Object direct = object.get(path);
        int dot = path.indexOf('.');
        if (direct != null || dot < 0) {
            return Collections.singletonList(direct);
        }
        Object head = object.get(path.substring(0, dot));
        List<Object> result = new ArrayList<>();
        if (head instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) head) {
                result.addAll(values(row, path.substring(dot + 1)));
            }
        }
        return result;
    }
}

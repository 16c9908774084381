package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/** Stand-in for the host platform:  read-only query rows from the in-memory store. */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entityNumber);
        rows.addAll(Arrays.asList(TmcDataServiceHelper.load(entityNumber, selectFields, filters)));
        return rows;
    }

    /**
     * Flat rows of the objects that pass the filters, one for each combination of the rows of the entries
     * the select list names ("entry.field"), as a join over those entries gives them (an empty entry gives
     * one row of nulls). Columns are named as selected; a reference gives its id, an unset field null.
     */
    public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters, String orderBys) {
        // orderBys and algoKey are never read in this stub, so rows come in store order and then
        // entry-row order. The platform sorts the result by orderBys.
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : TmcDataServiceHelper.load(entityNumber, selectFields, filters)) {
            List<String> entries = fields.stream().filter(f -> f.contains(".")).map(f -> f.substring(0, f.indexOf('.')))
                    .filter(head -> object.get(head) instanceof DynamicObjectCollection).distinct().collect(Collectors.toList());
            List<Map<String, DynamicObject>> joins = Collections.singletonList(new HashMap<>());
            for (String entry : entries) {
                DynamicObjectCollection entryRows = object.getDynamicObjectCollection(entry);
                List<Map<String, DynamicObject>> joined = new ArrayList<>();
                for (Map<String, DynamicObject> join : joins) {
                    for (DynamicObject entryRow : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                        Map<String, DynamicObject> next = new HashMap<>(join);
                        next.put(entry, entryRow);
                        joined.add(next);
                    }
                }
                joins = joined;
            }
            for (Map<String, DynamicObject> join : joins) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(entityNumber));
                for (String field : fields) {
                    int dot = field.indexOf('.');
                    Object value = object.get(field);
                    if (dot > 0 && join.containsKey(field.substring(0, dot))) {
                        DynamicObject entryRow = join.get(field.substring(0, dot));
                        value = entryRow == null ? null : entryRow.get(field.substring(dot + 1));
                    }
                    row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(new StoreRow(row));
            }
        }
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                return rows.iterator();
            }

            // Closing does nothing here, because every row is already held in memory. The
            // platform's DataSet releases its query resources on close, so callers should still
            // close it.
            @Override
            public void close() {
            }
        };
    }

    /** A query row over its named column values. */
    private static class StoreRow implements Row {
        private final DynamicObject values;

        StoreRow(DynamicObject values) {
            this.values = values;
        }

        public Object get(String field) {
            return values.get(field);
        }

        public Long getLong(String field) {
            return get(field) == null ? null : values.getLong(field);
        }

        public BigDecimal getBigDecimal(String field) {
            return get(field) == null ? null : values.getBigDecimal(field);
        }

        public Integer getInteger(String field) {
            return get(field) == null ? null : values.getInt(field);
        }

        public Boolean getBoolean(String field) {
            return get(field) == null ? null : values.getBoolean(field);
        }

        public String getString(String field) {
            return values.getString(field);
        }
    }
}

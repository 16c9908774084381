package kd.bos.algo;

import java.math.BigDecimal;

/** Stand-in for the host platform: one row of a query result, read by "entry.field" column names. */
public interface Row {
    Object get(String field);

    Long getLong(String field);

    BigDecimal getBigDecimal(String field);

    Integer getInteger(String field);

    Boolean getBoolean(String field);

    String getString(String field);
}

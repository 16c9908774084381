/*
 * Immutable triple of dimension id, dimension type and value that compares equal only when all
 * three match, so it can serve inside a combination key.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.util.Objects;

import kd.tmc.fpm.business.domain.enums.DimensionType;

/**
 * 维度组合中的一个维度取值
 */
public class EvalDimensionVal {
    private final Long dimensionId;
    private final DimensionType dimType;
    /**
     * Compared with Objects.equals, so the value's own equals decides a match; a Long 5 and an
     * Integer 5 do not match.
     */
    private final Object value;

    public EvalDimensionVal(Long dimensionId, DimensionType dimType, Object value) {
        this.dimensionId = dimensionId;
        this.dimType = dimType;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EvalDimensionVal)) {
            return false;
        }
        EvalDimensionVal that = (EvalDimensionVal) o;
        return Objects.equals(dimensionId, that.dimensionId) && dimType == that.dimType && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimensionId, dimType, value);
    }
}

/*
 * Value object made of a system id and an ordered list of dimension values. Callers add the values
 * and then freeze it before using it as a map key, because equals and hashCode depend on the list.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 体系内的维度取值组合，冻结后不可再加，按值比较（用作 Map 的键）
 */
public class EvalDimensionCombination {
    private final Long systemId;
    /**
     * Order matters here: equals compares the lists element by element, so the same values added
     * in a different order give a different key.
     */
    private List<EvalDimensionVal> evalDimensionValList = new ArrayList<>(8);

    public EvalDimensionCombination(Long systemId) {
        this.systemId = systemId;
    }

    public void addEvalDimensionVal(EvalDimensionVal evalDimensionVal) {
        evalDimensionValList.add(evalDimensionVal);
    }

    /**
     * Wraps the list read-only, so any later addEvalDimensionVal call throws
     * UnsupportedOperationException.
     */
    public void freeze() {
        evalDimensionValList = Collections.unmodifiableList(evalDimensionValList);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EvalDimensionCombination)) {
            return false;
        }
        EvalDimensionCombination that = (EvalDimensionCombination) o;
        return Objects.equals(systemId, that.systemId) && evalDimensionValList.equals(that.evalDimensionValList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(systemId, evalDimensionValList);
    }
}

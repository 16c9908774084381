/*
 * Wraps one formula operand value of any type; its text form is String.valueOf of the value, so a
 * null value prints as null.
 */
package kd.tmc.fpm.business.spread.formula;

/** 公式操作数：引用的值（树节点、报表数据或其 id） */
public class FormulaOperationValUp<T> implements IFormulaOperator {
    private T name;

    public FormulaOperationValUp(T name) {
        this.name = name;
    }

    public T getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}

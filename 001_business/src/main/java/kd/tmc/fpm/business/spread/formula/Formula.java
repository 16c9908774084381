/*
 * A formula is a left-hand target plus its right-hand side, kept two ways: the operands alone in a
 * list, and every operand and symbol in insertion order in a deque. The two views stay in step
 * only when elements are added through addOperand and addSymbol.
 */
package kd.tmc.fpm.business.spread.formula;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** 公式：左侧目标、右侧操作数，以及按中缀顺序排列的全部元素 */
public class Formula {
    private FormulaOperationValUp leftValUp;
    private final List<IFormulaOperator> rightValListS = new ArrayList<>();
    private final Deque<IFormulaOperator> operator = new ArrayDeque<>();

    public Formula(FormulaOperationValUp leftValUp) {
        this.leftValUp = leftValUp;
    }

    /** 在末尾加一个操作数 */
    public void addOperand(FormulaOperationValUp operand) {
        rightValListS.add(operand);
        operator.addLast(operand);
    }

    /** 在末尾加一个运算符 */
    public void addSymbol(FormulaOperatorSymbol symbol) {
        operator.addLast(symbol);
    }

    public FormulaOperationValUp getLeftValUp() {
        return leftValUp;
    }

    /** 右侧操作数（不含运算符） */
    public List<IFormulaOperator> getRightValListS() {
        return rightValListS;
    }

    /** 右侧全部元素，按中缀顺序 */
    public Deque<IFormulaOperator> getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (IFormulaOperator item : operator) {
            sb.append(item);
        }
        // Example: target A with B, + and C added in that order prints A=B+C.
        return leftValUp + "=" + sb;
    }
}

/*
 * Wraps one arithmetic operator or bracket of a formula, with an enum that pairs each operator
 * with the one-character text used in the formula's printed form.
 */
package kd.tmc.fpm.business.spread.formula;

/** 公式运算符（含括号） */
public class FormulaOperatorSymbol implements IFormulaOperator {
    private OpSymbol opSymbol;

    public FormulaOperatorSymbol(OpSymbol opSymbol) {
        this.opSymbol = opSymbol;
    }

    public OpSymbol getOpSymbol() {
        return opSymbol;
    }

    @Override
    public String toString() {
        return opSymbol.getSymbol();
    }

    /** 运算符 */
    public enum OpSymbol {
        ADD("+"), SUBTRACT("-"), MULTIPLY("*"), DIVIDE("/"), LEFT_BRACKET("("), RIGHT_BRACKET(")");

        private final String symbol;

        OpSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }

        /** 按符号取运算符，不是运算符时返回 null */
        public static OpSymbol getBySymbol(String symbol) {
            // Linear scan over the six values; for example "*" gives MULTIPLY, while "%" or null
            // gives null because equals(null) is false.
            for (OpSymbol op : values()) {
                if (op.symbol.equals(symbol)) {
                    return op;
                }
            }
            return null;
        }
    }
}

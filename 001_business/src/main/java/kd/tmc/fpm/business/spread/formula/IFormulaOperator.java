package kd.tmc.fpm.business.spread.formula;

/** 公式元素（操作数或运算符） */
public interface IFormulaOperator {
}

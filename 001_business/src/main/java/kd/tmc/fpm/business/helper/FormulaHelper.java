/*
 * Parses an arithmetic text into a Formula with a single left-to-right scan, handing operands and
 * symbols to it in the order they appear.
 */
package kd.tmc.fpm.business.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.spread.formula.FormulaOperationValUp;
import kd.tmc.fpm.business.spread.formula.FormulaOperatorSymbol;
import kd.tmc.fpm.business.spread.formula.FormulaOperatorSymbol.OpSymbol;

/** 公式解析工具 */
public class FormulaHelper {

    /**
     * 把由报表数据 id、+ - * / 与括号组成的算式（如 "(7+8)-9"）解析为公式：左侧为 target，
     * 每个 id 为一个操作数（值为 Long），空白忽略；有其他字符时抛出业务异常。
     */
    public static Formula getFormula(String excelFunc, ReportData target) {
        // The target is set as the formula's left side before any token is added.
        Formula formula = new Formula(new FormulaOperationValUp<>(target));
        int i = 0;
        while (i < excelFunc.length()) {
            char c = excelFunc.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c >= '0' && c <= '9') {
                int end = i;
                // Consumes the whole digit run, so "78" becomes one operand rather than 7 and 8; a
                // run too long for a Long throws NumberFormatException.
                while (end < excelFunc.length() && excelFunc.charAt(end) >= '0' && excelFunc.charAt(end) <= '9') {
                    end++;
                }
                formula.addOperand(new FormulaOperationValUp<>(Long.valueOf(excelFunc.substring(i, end))));
                i = end;
            } else {
                // Any other character is looked up as a one-character operator; an unknown one
                // stops parsing with a business exception that quotes the formula and the
                // character.
                OpSymbol opSymbol = OpSymbol.getBySymbol(String.valueOf(c));
                if (opSymbol == null) {
                    throw new KDBizException(ResManager.loadKDString("公式“%s”含有无法识别的字符“%s”。",
                        "FormulaHelper_0", "tmc-fpm-business", excelFunc, c));
                }
                formula.addSymbol(new FormulaOperatorSymbol(opSymbol));
                i++;
            }
        }
        // An empty or all-blank input returns a formula that holds only the target.
        return formula;
    }
}

/*
 * Tests FormulaHelper.getFormula, which parses formula text made of numeric ids, the four
 * arithmetic signs and parentheses. The result is a Formula whose left value is the given target
 * row and whose operands are the ids as Long. Spaces are dropped, and a term that is not a number
 * is rejected with a KDBizException naming the first bad character.
 */
package kd.tmc.fpm.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.spread.formula.FormulaOperationValUp;

class FormulaHelperTest {

    @Test
    void parsesIdsOperatorsAndParentheses() {
        ReportData target = new ReportData();
        Formula formula = FormulaHelper.getFormula("((7 + 8)-9)*10/ 11", target);

        // The left value is the very target object passed in, not a copy.
        assertSame(target, formula.getLeftValUp().getName());
        // Operands follow text order: 7, 8, 9, 10, 11.
        assertEquals(Arrays.asList(7L, 8L, 9L, 10L, 11L), formula.getRightValListS().stream()
            .map(op -> ((FormulaOperationValUp<?>) op).getName()).collect(Collectors.toList()));
        // The operator list keeps operands, signs and parentheses in text order. Joined, it
        // rebuilds the text without spaces.
        assertEquals("((7+8)-9)*10/11",
            formula.getOperator().stream().map(Object::toString).collect(Collectors.joining()));
        // A lone id with no operator still yields a one-item operator list.
        assertEquals(1, FormulaHelper.getFormula("12", target).getOperator().size());
    }

    @Test
    void rejectsTermsThatAreNotIds() {
        KDBizException e = assertThrows(KDBizException.class, () -> FormulaHelper.getFormula("7*[102]", new ReportData()));
        // The message quotes the whole formula and the first character that is neither a digit, a
        // sign nor a parenthesis.
        assertEquals("公式“7*[102]”含有无法识别的字符“[”。", e.getMessage());
    }
}

/*
 * Checks that MetricValueUtils.handleNum wraps each negative operand in parentheses: one at the
 * start of the expression, one after an operator, or one after an opening parenthesis.
 */
package kd.tmc.fpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MetricValueUtilsTest {

    @Test
    void wrapsNegativeNumbersAfterOperatorsButNotExponents() {
        assertEquals("30-(-5)", MetricValueUtils.handleNum("30--5"));
        assertEquals("(-5)-3", MetricValueUtils.handleNum("-5-3"));
        assertEquals("2*(-3.5)/((-1)+4)", MetricValueUtils.handleNum("2*-3.5/(-1+4)"));
        // The minus in 1E-10 belongs to an exponent and stays bare, while -2.5E+3, which follows a
        // plus, is wrapped whole.
        assertEquals("1E-10+(-2.5E+3)-4", MetricValueUtils.handleNum("1E-10+-2.5E+3-4"));
    }
}

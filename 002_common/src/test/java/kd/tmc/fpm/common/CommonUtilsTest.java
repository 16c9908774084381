/*
 * Checks the common utilities: AmountUtil.convert between amount units, NumberUtils code rules and
 * value comparisons, CollectionBuildUtil's cartesian product and builders, and FpmAssertUtil
 * assertions that throw KDBizException carrying the given message.
 */
package kd.tmc.fpm.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.tmc.fpm.common.enums.AmountUnitEnum;
import kd.tmc.fpm.common.utils.AmountUtil;
import kd.tmc.fpm.common.utils.CollectionBuildUtil;
import kd.tmc.fpm.common.utils.FpmAssertUtil;
import kd.tmc.fpm.common.utils.NumberUtils;

class CommonUtilsTest {

    @Test
    void convertsAmountsBetweenUnits() {
        // 5 ten-thousands is 50000, which is 0.05 million. BigDecimal equals also compares scale,
        // so the result must carry exactly twelve decimals.
        assertEquals(new BigDecimal("0.050000000000"),
                AmountUtil.convert(AmountUnitEnum.TEN_THOUSAND, AmountUnitEnum.MILLION, new BigDecimal("5")));
        // 2.5 thousands gives 2500.0, keeping the input's one decimal; 3 hundred-millions gives
        // 300000000 with no decimals.
        assertEquals(new BigDecimal("2500.0"), AmountUtil.convert(AmountUnitEnum.THOUSAND, AmountUnitEnum.ONE, new BigDecimal("2.5")));
        assertEquals(new BigDecimal("300000000"),
                AmountUtil.convert(AmountUnitEnum.HUNDRED_MILLION, AmountUnitEnum.ONE, new BigDecimal("3")));
        // A null amount converts to zero; signum is used so that the scale of that zero does not
        // matter.
        assertEquals(0, AmountUtil.convert(AmountUnitEnum.ONE, AmountUnitEnum.THOUSAND, null).signum());
    }

    @Test
    void unknownUnitThrowsBusinessException() {
        // A null unit on either side raises a business exception whose message says the amount
        // unit is wrong.
        KDBizException source = assertThrows(KDBizException.class, () -> AmountUtil.convert(null, AmountUnitEnum.ONE, BigDecimal.ONE));
        assertEquals("金额单位错误", source.getMessage());
        assertThrows(KDBizException.class, () -> AmountUtil.convert(AmountUnitEnum.ONE, null, BigDecimal.ONE));
    }

    @Test
    void checksCodesAgainstNamingRuleAndKeywords() {
        // Accepted codes include a single letter or digit, dots between parts, a trailing dot, and
        // hyphens or underscores inside.
        for (String valid : new String[]{"a", "7", "a.b", "a.", "A-1_x"}) {
            assertTrue(NumberUtils.checkNumberAndKeyword(valid), valid);
        }
        // Rejected: null, empty, a leading underscore, doubled dots, spaces and the words ALL,
        // None and other.
        for (String invalid : new String[]{null, "", "_", "_a", "a..b", "a b", "ALL", "None", "other"}) {
            assertFalse(NumberUtils.checkNumberAndKeyword(invalid), invalid);
        }
        // checkNumber alone accepts all, so the keyword check is separate from the naming rule.
        assertTrue(NumberUtils.checkNumber("all"));
    }

    @Test
    void comparesNumbersByValue() {
        // 1.0 and 1.00 count as equal, so comparison goes by value and not by scale.
        assertTrue(NumberUtils.equalsThan(new BigDecimal("1.0"), new BigDecimal("1.00")));
        assertTrue(NumberUtils.greaterEqualsThan(BigDecimal.ONE, BigDecimal.ONE));
        assertFalse(NumberUtils.lessThan(BigDecimal.ONE, BigDecimal.ONE));
        // The comparisons accept long and int arguments as well as BigDecimal.
        assertTrue(NumberUtils.lessEqualsThan(1L, 2L));
        assertTrue(NumberUtils.greaterThan(3, 2));
    }

    @Test
    void buildsCartesianProductOfDimensionScopes() {
        // The first list varies slowest: 1 pairs with 3 and then with 4 before 2 does, and the
        // single 5 ends every combination.
        List<List<Long>> product = CollectionBuildUtil.descartes(Arrays.asList(Arrays.asList(1L, 2L), Arrays.asList(3L, 4L), Collections.singletonList(5L)));
        assertEquals(Arrays.asList(Arrays.asList(1L, 3L, 5L), Arrays.asList(1L, 4L, 5L), Arrays.asList(2L, 3L, 5L), Arrays.asList(2L, 4L, 5L)), product);
        // A null input gives an empty product, and so does any empty inner list.
        assertTrue(CollectionBuildUtil.descartes(null).isEmpty());
        assertTrue(CollectionBuildUtil.descartes(Arrays.asList(Arrays.asList(1L, 2L), Collections.emptyList(), Arrays.asList(3L, 4L))).isEmpty());

        // list stores its values as an Object array under one key.
        CollectionBuildUtil map = CollectionBuildUtil.map().kv("a", 1).list("b", 2, 3);
        assertEquals(1, map.get("a"));
        assertArrayEquals(new Object[]{2, 3}, (Object[]) map.get("b"));
        // map with a key and value gives a map that rejects put, while arraylist gives a list that
        // accepts add.
        assertThrows(UnsupportedOperationException.class, () -> CollectionBuildUtil.map("k", 1).put("x", 2));
        assertTrue(CollectionBuildUtil.arraylist(1).add(2));
    }

    @Test
    void assertionsThrowBusinessExceptionWithMessage() {
        // The assertion's message becomes the exception message unchanged.
        assertEquals("m", assertThrows(KDBizException.class, () -> FpmAssertUtil.isTrue(false, "m")).getMessage());
        assertThrows(KDBizException.class, () -> FpmAssertUtil.isNotEmpty((List<?>) null, "empty"));
        assertThrows(KDBizException.class, () -> FpmAssertUtil.isNotBlank(" ", "blank"));
        assertThrows(KDBizException.class, () -> FpmAssertUtil.isNull(1, "not null"));
        assertDoesNotThrow(() -> FpmAssertUtil.isBlank(" ", "blank"));
        assertDoesNotThrow(() -> FpmAssertUtil.isFalse(false, "true"));
    }
}

/*
 * Converts an amount between the five AmountUnitEnum scales in two steps. It first multiplies the
 * amount up to the ONE unit, then divides it down to the target unit. A null amount counts as
 * zero. Any other unit, null included, raises a KDBizException with a localized message.
 */
package kd.tmc.fpm.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fpm.common.enums.AmountUnitEnum;

/**
 * 金额转换
 */
public class AmountUtil {

    /**
     * Example: 3 TEN_THOUSAND to MILLION becomes 30000 in ONE, then 30000 / 1000000 =
     * 0.030000000000 at scale 12.
     */
    public static BigDecimal convert(AmountUnitEnum sourceUnit, AmountUnitEnum targetUnit, BigDecimal amount) {
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        // Multiplying is exact, so rounding can only happen in the second step.
        BigDecimal oneAmount = null;
        // 转换成1
        if (sourceUnit == AmountUnitEnum.ONE) {
            oneAmount = amount;
        } else if (sourceUnit == AmountUnitEnum.THOUSAND) {
            oneAmount = amount.multiply(new BigDecimal(1000));
        } else if (sourceUnit == AmountUnitEnum.TEN_THOUSAND) {
            oneAmount = amount.multiply(new BigDecimal(10000));
        } else if (sourceUnit == AmountUnitEnum.MILLION) {
            oneAmount = amount.multiply(new BigDecimal(1000000));
        } else if (sourceUnit == AmountUnitEnum.HUNDRED_MILLION) {
            oneAmount = amount.multiply(new BigDecimal(100000000));
        } else {
            throw new KDBizException(ResManager.loadKDString("金额单位错误", "AmountUtil_0", "tmc-fpm-common", new Object[0]));
        }
        // 转换成目标单位
        BigDecimal result = null;
        // For targets other than ONE, the result has scale 12 with HALF_EVEN rounding, so digits
        // past twelve decimal places are lost. A target of ONE keeps the scale of the input
        // amount.
        if (targetUnit == AmountUnitEnum.ONE) {
            result = oneAmount;
        } else if (targetUnit == AmountUnitEnum.THOUSAND) {
            result = oneAmount.divide(new BigDecimal(1000), 12, RoundingMode.HALF_EVEN);
        } else if (targetUnit == AmountUnitEnum.TEN_THOUSAND) {
            result = oneAmount.divide(new BigDecimal(10000), 12, RoundingMode.HALF_EVEN);
        } else if (targetUnit == AmountUnitEnum.MILLION) {
            result = oneAmount.divide(new BigDecimal(1000000), 12, RoundingMode.HALF_EVEN);
        } else if (targetUnit == AmountUnitEnum.HUNDRED_MILLION) {
            result = oneAmount.divide(new BigDecimal(100000000), 12, RoundingMode.HALF_EVEN);
        } else {
            // This resource key differs from the one for a bad source unit, so the two failures
            // can be told apart by key.
            throw new KDBizException(ResManager.loadKDString("金额单位错误", "AmountUtil_1", "tmc-fpm-common", new Object[0]));
        }

        return result;
    }
}

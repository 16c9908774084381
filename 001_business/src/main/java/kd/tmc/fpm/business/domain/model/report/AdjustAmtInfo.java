/*
 * Holds the adjustment sums for one page-dimension combination: the combination key, the amount
 * unit, and the in, out and balance totals. The three totals are set independently; nothing here
 * derives the balance from the other two, so whoever fills them must keep them consistent.
 * CombinationKey is immutable once constructed.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.math.BigDecimal;

import kd.tmc.fpm.business.domain.enums.AmountUnit;

/**
 * 调整金额信息：一组页面维度组合下的调入、调出与差额
 */
public class AdjustAmtInfo {
    private CombinationKey combinationKey;
    /**
     * Unit in which the three sums are expressed; it is stored alongside them but never applied to
     * them here.
     */
    private AmountUnit amountUnit;
    private BigDecimal adjustSumAmtIn;
    private BigDecimal adjustSumAmtOut;
    private BigDecimal adjustSumAmtBal;

    public CombinationKey getCombinationKey() {
        return combinationKey;
    }

    public void setCombinationKey(CombinationKey combinationKey) {
        this.combinationKey = combinationKey;
    }

    public AmountUnit getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(AmountUnit amountUnit) {
        this.amountUnit = amountUnit;
    }

    public BigDecimal getAdjustSumAmtIn() {
        return adjustSumAmtIn;
    }

    public void setAdjustSumAmtIn(BigDecimal adjustSumAmtIn) {
        this.adjustSumAmtIn = adjustSumAmtIn;
    }

    public BigDecimal getAdjustSumAmtOut() {
        return adjustSumAmtOut;
    }

    public void setAdjustSumAmtOut(BigDecimal adjustSumAmtOut) {
        this.adjustSumAmtOut = adjustSumAmtOut;
    }

    public BigDecimal getAdjustSumAmtBal() {
        return adjustSumAmtBal;
    }

    public void setAdjustSumAmtBal(BigDecimal adjustSumAmtBal) {
        this.adjustSumAmtBal = adjustSumAmtBal;
    }

    /**
     * 页面维度组合：币种与两个自定义页面维成员
     */
    public static class CombinationKey {
        private final Long currencyId;
        private final Long customPageDimensionMember1;
        private final Long customPageDimensionMember2;

        /**
         * Stores the three ids exactly as given, nulls included. The class declares no equals or
         * hashCode, so two keys built from the same ids are not equal and act as different HashMap
         * keys; grouping by combination has to compare the getters.
         */
        public CombinationKey(Long currencyId, Long customPageDimensionMember1, Long customPageDimensionMember2) {
            this.currencyId = currencyId;
            this.customPageDimensionMember1 = customPageDimensionMember1;
            this.customPageDimensionMember2 = customPageDimensionMember2;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public Long getCustomPageDimensionMember1() {
            return customPageDimensionMember1;
        }

        public Long getCustomPageDimensionMember2() {
            return customPageDimensionMember2;
        }
    }
}

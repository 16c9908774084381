/*
 * Pairs the id of a report data row with the formula that computes it.
 */
package kd.tmc.fpm.business.domain.model.calculate;

import kd.tmc.fpm.business.spread.formula.Formula;

/** 报表数据的计算公式 */
public class ReportDataFormula {
    private Long reportDataId;
    private Formula formula;

    public Long getReportDataId() {
        return reportDataId;
    }

    public void setReportDataId(Long reportDataId) {
        this.reportDataId = reportDataId;
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }
}

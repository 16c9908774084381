/*
 * Recalculates a report's formula cells by collecting the generated formulas into a map keyed by
 * report data id and passing that map, with the report, to ReportFormulaManager.updateAllData.
 */
package kd.tmc.fpm.business.mvc.service.calculate.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.domain.formula.ReportFormulaManager;
import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.service.calculate.AbstractCalculateService;
import kd.tmc.fpm.business.spread.formula.Formula;

/**
 * <p>类描述：报表的公式重新计算</p>
 */
public class ReportCalculateServiceImpl extends AbstractCalculateService{

    @Override
    protected List<ReportData> executeCalculate(FundPlanSystem fundPlanSystem, Report report, List<ReportDataFormula> formulaResult) {
        // If two entries share a report data id, the later formula wins instead of toMap throwing
        // on the duplicate key.
        Map<Long, Formula> formulaMap = formulaResult.stream().collect(
                Collectors.toMap(ReportDataFormula::getReportDataId,
                        ReportDataFormula::getFormula, (a, b) -> b));
        ReportFormulaManager.updateAllData(report, formulaMap);
        // Returns a new empty list, so the caller gets no list of changed data from this
        // calculation.
        return Lists.newArrayList();
    }
}

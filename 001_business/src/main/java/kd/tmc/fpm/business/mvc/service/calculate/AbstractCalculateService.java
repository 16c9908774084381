/*
 * Collects formulas for a report from a list of strategies and hands them, with the system and
 * report, to a subclass that performs the calculation.
 */
package kd.tmc.fpm.business.mvc.service.calculate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.service.calculate.strategy.CustomFormulaGenerateStrategy;
import kd.tmc.fpm.business.mvc.service.calculate.strategy.SubjectPeriodFormulaGenerateStrategy;

/** 报表计算：按各策略生成公式，再交给子类计算 */
public abstract class AbstractCalculateService {

    /** 生成报表的公式（自定义公式在前，科目期间取数在后）并计算 */
    public List<ReportData> calculate(FundPlanSystem fundPlanSystem, Report report) {
        // Formulas from every strategy are appended in strategy order into one list; nothing is
        // removed or deduplicated.
        List<ReportDataFormula> formulaResult = new ArrayList<>();
        for (FormulaGenerateStrategy strategy : getFormulaGenerateStrategies()) {
            formulaResult.addAll(strategy.generateFormula(report, fundPlanSystem));
        }
        return executeCalculate(fundPlanSystem, report, formulaResult);
    }

    /** 参与生成公式的策略 */
    protected List<FormulaGenerateStrategy> getFormulaGenerateStrategies() {
        // Fresh strategy instances on each call; a subclass can override this to change which
        // strategies run or their order.
        return Arrays.asList(new CustomFormulaGenerateStrategy(), new SubjectPeriodFormulaGenerateStrategy());
    }

    /** 按生成的公式计算报表 */
    protected abstract List<ReportData> executeCalculate(FundPlanSystem fundPlanSystem, Report report,
        List<ReportDataFormula> formulaResult);
}

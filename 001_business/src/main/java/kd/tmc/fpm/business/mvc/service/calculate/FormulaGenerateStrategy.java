package kd.tmc.fpm.business.mvc.service.calculate;

import java.util.List;

import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.Report;

/** 公式生成策略 */
public interface FormulaGenerateStrategy {

    /** 为报表中需要公式的数据各生成一个公式 */
    List<ReportDataFormula> generateFormula(Report report, FundPlanSystem fundPlanSystem);
}

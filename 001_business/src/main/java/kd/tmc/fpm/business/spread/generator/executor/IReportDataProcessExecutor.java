/*
 * A single action that fills a given ReportModel; the executor factory supplies it as a lambda.
 */
package kd.tmc.fpm.business.spread.generator.executor;

import kd.tmc.fpm.business.domain.model.report.ReportModel;

/** 报表数据处理执行器：生成报表的计算模型 */
public interface IReportDataProcessExecutor {

    void executeAction(ReportModel reportModel);
}

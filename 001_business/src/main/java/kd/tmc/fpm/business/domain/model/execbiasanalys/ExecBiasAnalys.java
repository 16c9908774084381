/*
 * Holder for one execution bias analysis: a report, and a list of sum plan reports. The list
 * starts empty and has no setter, so callers add to the returned list in place.
 */
package kd.tmc.fpm.business.domain.model.execbiasanalys;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.SumPlanReport;

/** 执行偏差分析：分析的编制报表，或（分析汇总计划时）汇总报表 */
public class ExecBiasAnalys {
    private Report report;
    private List<SumPlanReport> sumPlanReportList = new ArrayList<>();

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public List<SumPlanReport> getSumPlanReportList() {
        return sumPlanReportList;
    }
}

/*
 * Holds the summary plan's reports as a list that starts null and is stored as passed; there is no
 * behaviour beyond the getter and setter.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import java.util.List;

import kd.tmc.fpm.business.domain.model.report.SumPlanReport;

/** 汇总计划：其汇总报表 */
public class SumPlanRecord {
    private List<SumPlanReport> sumPlanReportList;

    public List<SumPlanReport> getSumPlanReportList() {
        return sumPlanReportList;
    }

    public void setSumPlanReportList(List<SumPlanReport> sumPlanReportList) {
        this.sumPlanReportList = sumPlanReportList;
    }
}

/*
 * Wraps one matched ReportData row returned by the query service.
 */
package kd.tmc.fpm.business.dataproc.query;

import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * 查询到的一条报表数据
 */
public class ReportDataQueryResult {
    private final ReportData reportData;

    public ReportDataQueryResult(ReportData reportData) {
        this.reportData = reportData;
    }

    /**
     * Reads the id of the owning report from the wrapped row on each call.
     */
    public Long getReportId() {
        return reportData.getReportId();
    }

    public ReportData getReportData() {
        return reportData;
    }
}

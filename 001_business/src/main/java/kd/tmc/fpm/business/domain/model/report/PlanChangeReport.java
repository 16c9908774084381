/*
 * Bundles one report's id, its template and the report data rows changed for it; the fields are
 * plain references, null until set.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.List;

import kd.tmc.fpm.business.domain.model.template.ReportTemplate;

/**
 * 变更报表：报表及其变更数据
 */
public class PlanChangeReport {
    private Long reportId;
    private ReportTemplate template;
    /**
     * Rows may be ReportChangeData instances, since that type extends ReportData; the list is
     * shared, not copied.
     */
    private List<ReportData> reportDataList;

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public ReportTemplate getTemplate() {
        return template;
    }

    public void setTemplate(ReportTemplate template) {
        this.template = template;
    }

    public List<ReportData> getReportDataList() {
        return reportDataList;
    }

    public void setReportDataList(List<ReportData> reportDataList) {
        this.reportDataList = reportDataList;
    }
}

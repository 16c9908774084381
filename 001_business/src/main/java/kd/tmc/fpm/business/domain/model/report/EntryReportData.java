/*
 * Pairs one report data item with the id of the fund plan system it belongs to; both fields are
 * plain references and stay null until their setters are called.
 */
package kd.tmc.fpm.business.domain.model.report;

/**
 * 带体系id的报表数据
 */
public class EntryReportData {
    private ReportData reportData;
    private Long systemId;

    public ReportData getReportData() {
        return reportData;
    }

    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }
}

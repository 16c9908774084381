/*
 * Plain holder of a report id and a list of report data ids; both start null, and the setters
 * store whatever they are given without checks.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.List;

/**
 * 智能取数来源查询参数：报表及其中的报表数据（为空时取整张报表）
 */
public class SourceIdQueryParam {
    private Long reportId;
    private List<Long> reportDataIdList;

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public List<Long> getReportDataIdList() {
        return reportDataIdList;
    }

    public void setReportDataIdList(List<Long> reportDataIdList) {
        this.reportDataIdList = reportDataIdList;
    }
}

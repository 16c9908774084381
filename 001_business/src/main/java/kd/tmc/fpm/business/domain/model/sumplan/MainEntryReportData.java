/*
 * Report data with an added system id field, which stays null until set; no other behaviour
 * changes.
 */
package kd.tmc.fpm.business.domain.model.sumplan;

import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * 汇总计划主分录数据：带体系id的报表数据
 */
public class MainEntryReportData extends ReportData {
    private Long systemId;

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }
}

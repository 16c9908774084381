/*
 * Groups the change reports and the per-combination adjustment sums under one record id. Every
 * field is a plain reference that is stored and returned as is, so the caller and this object
 * share the same lists.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.List;

/**
 * 计划调整单：变更报表与调整金额
 */
public class ListPlanChangeReport {
    /**
     * Boxed id, null until setRecordId is called.
     */
    private Long recordId;
    private List<PlanChangeReport> reportList;
    private List<AdjustAmtInfo> adjustAmtInfoList;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public List<PlanChangeReport> getReportList() {
        return reportList;
    }

    public void setReportList(List<PlanChangeReport> reportList) {
        this.reportList = reportList;
    }

    public List<AdjustAmtInfo> getAdjustAmtInfoList() {
        return adjustAmtInfoList;
    }

    public void setAdjustAmtInfoList(List<AdjustAmtInfo> adjustAmtInfoList) {
        this.adjustAmtInfoList = adjustAmtInfoList;
    }
}

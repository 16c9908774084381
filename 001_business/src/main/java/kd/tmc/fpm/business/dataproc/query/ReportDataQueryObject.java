/*
 * Plain mutable holder of the query conditions that ReportDataQueryService reads. Every field is
 * optional, and a null field puts no limit on that condition.
 */
package kd.tmc.fpm.business.dataproc.query;

import java.util.List;

import kd.tmc.fpm.business.domain.enums.ReportPlanType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.enums.TemplateType;

/**
 * 报表数据查询条件：维度 id 与成员值一一对应，其余条件为空时不限
 */
public class ReportDataQueryObject {
    /**
     * Dimension ids to match. A null list skips dimension matching, and an empty list matches
     * every row.
     */
    private List<Long> dimIdList;
    /**
     * Value for the dimension id at the same index. A Collection value matches any of its
     * elements. This list must be at least as long as dimIdList.
     */
    private List<Object> dimValList;
    /**
     * Compared with ReportData.isEffectFlag when not null.
     */
    private Boolean effectFlag;
    private Boolean mainTable;
    /**
     * Compared with Long.equals, so it must be a Long with the same value.
     */
    private Long reportPeriodId;
    /**
     * Plan status numbers become an "in" filter on the report's planstatus. A null or empty list
     * loads reports of every status.
     */
    private List<ReportStatus> reportStatuss;
    /**
     * Compared by identity with the type of the report's template.
     */
    private TemplateType templateType;
    private ReportPlanType reportPlanType;

    public List<Long> getDimIdList() {
        return dimIdList;
    }

    public void setDimIdList(List<Long> dimIdList) {
        this.dimIdList = dimIdList;
    }

    public List<Object> getDimValList() {
        return dimValList;
    }

    public void setDimValList(List<Object> dimValList) {
        this.dimValList = dimValList;
    }

    public Boolean getEffectFlag() {
        return effectFlag;
    }

    public void setEffectFlag(Boolean effectFlag) {
        this.effectFlag = effectFlag;
    }

    public Boolean getMainTable() {
        return mainTable;
    }

    public void setMainTable(Boolean mainTable) {
        this.mainTable = mainTable;
    }

    public Long getReportPeriodId() {
        return reportPeriodId;
    }

    public void setReportPeriodId(Long reportPeriodId) {
        this.reportPeriodId = reportPeriodId;
    }

    public List<ReportStatus> getReportStatuss() {
        return reportStatuss;
    }

    public void setReportStatuss(List<ReportStatus> reportStatuss) {
        this.reportStatuss = reportStatuss;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    public ReportPlanType getReportPlanType() {
        return reportPlanType;
    }

    public void setReportPlanType(ReportPlanType reportPlanType) {
        this.reportPlanType = reportPlanType;
    }
}

/*
 * Mutable set of filters for loading report data: dimension ids and values, effect and main-table
 * flags, a report period, allowed report statuses and a template type.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.util.List;

import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.enums.TemplateType;

/**
 * 报表数据加载参数
 */
public class RDBizLoadDto {
    private List<Long> dimIdList;
    private List<Object> dimValList;
    /**
     * Boxed, like mainTable and reportPeriodId, so it reads as null rather than false until its
     * setter is called.
     */
    private Boolean effectFlag;
    private Boolean mainTable;
    private Long reportPeriodId;
    /**
     * Stays null until set; the setter stores the caller's list itself, so later changes the
     * caller makes to that list show through here.
     */
    private List<ReportStatus> reportStatusList;
    private TemplateType templateType;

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

    public List<ReportStatus> getReportStatusList() {
        return reportStatusList;
    }

    public void setReportStatusList(List<ReportStatus> reportStatusList) {
        this.reportStatusList = reportStatusList;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }
}

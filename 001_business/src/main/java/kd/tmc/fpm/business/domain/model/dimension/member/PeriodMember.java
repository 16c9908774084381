/*
 * Period member that adds start and end dates and a period type id. MatchInfo.splitWithReportType
 * casts each period dimension member to this class and groups periods by periodTypeId.
 */
package kd.tmc.fpm.business.domain.model.dimension.member;

import java.util.Date;

/** 期间成员 */
public class PeriodMember extends DimMember {
    private Date startDate;
    private Date endDate;
    /** 期间类型（报表类型） */
    private Long periodTypeId;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }
}

package kd.tmc.fpm.business.domain.model.dimension.member;

import java.util.Date;

/** 期间成员 */
public class PeriodMember extends DimMember {
    private Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}

/*
 * Holds the chosen page-dimension member ids as a list that starts null and is stored exactly as
 * passed.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.List;

/** 汇总计划报表的表头：选中的页面维成员 */
public class SumPlanHeader {
    private List<Long> pageDimMemberIds;

    public List<Long> getPageDimMemberIds() {
        return pageDimMemberIds;
    }

    public void setPageDimMemberIds(List<Long> pageDimMemberIds) {
        this.pageDimMemberIds = pageDimMemberIds;
    }
}

/*
 * Wraps the list of selected metric member ids; the list is stored and returned by reference and
 * stays null until it is set.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.List;

/** 度量表头：选中的度量成员 */
public class MetricHeader {
    private List<Long> metricMemberIds;

    public List<Long> getMetricMemberIds() {
        return metricMemberIds;
    }

    public void setMetricMemberIds(List<Long> metricMemberIds) {
        this.metricMemberIds = metricMemberIds;
    }
}

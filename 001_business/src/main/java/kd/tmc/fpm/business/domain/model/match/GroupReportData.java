/*
 * A candidate group of report data for matching, tied to a reporting org, a period member and a
 * dimension combination. getQueryIndexInfo indexes the rows by the system's dimensions for
 * QueryIndexInfo.findList, and copy derives a variant whose combination can change without
 * touching the original.
 */
package kd.tmc.fpm.business.domain.model.match;

import java.util.List;

import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.index.generate.QueryIndexInfoMapGenerator;
import kd.tmc.fpm.business.domain.model.index.generate.bean.QueryIndexInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 一组候选报表数据及其维度（部分）组合；编报主体为 0 时是汇总组织（sumReportOrgId）的数据
 */
public class GroupReportData {
    private Long reportOrgId;
    private Long periodMemId;
    private Long sumReportOrgId;
    private DimensionInfoBean dimensionInfoBean;
    /**
     * Held by reference; both setReportDataList and copy share the list rather than cloning it.
     */
    private List<ReportData> reportDataList;

    public GroupReportData(Long reportOrgId, Long periodMemId, DimensionInfoBean dimensionInfoBean, List<ReportData> reportDataList) {
        this.reportOrgId = reportOrgId;
        this.periodMemId = periodMemId;
        this.dimensionInfoBean = dimensionInfoBean;
        this.reportDataList = reportDataList;
    }

    /**
     * 本组报表数据按体系维度的索引
     */
    public QueryIndexInfo<Long, ReportData> getQueryIndexInfo(FundPlanSystem fundPlanSystem) {
        // Builds a fresh index on every call, with nothing cached, and the filter accepts every
        // row, so callers that search repeatedly should keep the result.
        return QueryIndexInfoMapGenerator.buildReportDataIndex(reportDataList, fundPlanSystem, reportData -> true);
    }

    public DimensionInfoBean getDimensionInfoBean() {
        return dimensionInfoBean;
    }

    public void setSumReportOrgId(Long sumReportOrgId) {
        this.sumReportOrgId = sumReportOrgId;
    }

    public List<ReportData> getReportDataList() {
        return reportDataList;
    }

    public void setReportDataList(List<ReportData> reportDataList) {
        this.reportDataList = reportDataList;
    }

    public GroupReportData copy() {
        // The dimension combination is copied through its own copy method, but the report data
        // list is shared, so changing its contents shows in both groups.
        GroupReportData copy = new GroupReportData(reportOrgId, periodMemId, dimensionInfoBean.copy(), reportDataList);
        // sumReportOrgId is not a constructor argument, so it is copied here explicitly.
        copy.sumReportOrgId = sumReportOrgId;
        return copy;
    }
}

/*
 * Contract for finding the report data rows that match a ReportDataQueryObject.
 */
package kd.tmc.fpm.business.dataproc.query;

import java.util.List;

/**
 * 报表数据查询
 */
public interface IReportDataQueryService {

    List<ReportDataQueryResult> queryReportData(ReportDataQueryObject queryObject);
}

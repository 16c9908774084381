/*
 * Unwraps query results into their report data, keeping the order; an empty input gives an empty
 * list.
 */
package kd.tmc.fpm.business.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.dataproc.query.ReportDataQueryResult;
import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * 报表相关的转换
 */
public class ReportHelper {

    public static List<ReportData> convert(List<ReportDataQueryResult> resultList) {
        return resultList.stream().map(ReportDataQueryResult::getReportData).collect(Collectors.toList());
    }
}

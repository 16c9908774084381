/*
 * Contract for fetching candidate report data for a batch of match tasks; callers may modify the
 * returned list.
 */
package kd.tmc.fpm.business.mvc.service.match.query;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * 查询匹配任务可能匹配到的报表数据（返回可修改的列表）
 */
public interface IReportDataQueryStrategy {

    List<ReportData> getMaybeMatchReportData(List<MatchInfo> matchInfoList);
}

/*
 * Two-step match semantics: turn match parameters into tasks, then gather candidate report data
 * groups for tasks such as those the first step produced.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchParam;

/**
 * 匹配语义：把匹配参数变为匹配任务，并取出任务的候选报表数据分组
 */
public interface IControlMatchStrategy {

    List<MatchInfo> getMatchInfoList(List<MatchParam> matchParamList);

    List<GroupReportData> getGroupReportDataList(List<MatchInfo> matchInfoList);
}

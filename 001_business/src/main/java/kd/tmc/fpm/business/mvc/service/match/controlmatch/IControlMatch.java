/*
 * One step of the match chain: given a task and candidate report data groups, returns either the
 * narrowed groups or a match exception.
 */
package kd.tmc.fpm.business.mvc.service.match.controlmatch;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchResultInfo;

/**
 * 匹配链的一个节点：为一个匹配任务缩小候选的报表数据分组
 */
public interface IControlMatch {

    MatchResultInfo match(MatchInfo matchInfo, List<GroupReportData> groupReportDataList);
}

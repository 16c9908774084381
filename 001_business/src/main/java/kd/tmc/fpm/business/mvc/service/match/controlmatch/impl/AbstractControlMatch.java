/*
 * Base for match nodes. match rejects a task that has no reporting org before any subclass logic
 * runs; otherwise subclasses decide in doMatch and build their outcome with error and success.
 * These members are package-private, so subclasses must live in this package.
 */
package kd.tmc.fpm.business.mvc.service.match.controlmatch.impl;

import java.util.List;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchResultInfo;
import kd.tmc.fpm.business.mvc.exception.match.MatchException;
import kd.tmc.fpm.business.mvc.service.match.controlmatch.IControlMatch;

/**
 * 匹配节点基类；单据的编报主体匹配不到成员时不再匹配，报组织维度匹配不到成员
 */
public abstract class AbstractControlMatch implements IControlMatch {

    @Override
    public MatchResultInfo match(MatchInfo matchInfo, List<GroupReportData> groupReportDataList) {
        // A null reporting org yields an error naming the system's org main dimension, and doMatch
        // is never called for that task.
        if (matchInfo.getReportOrgId() == null) {
            return error(new MatchException(matchInfo, matchInfo.getFundPlanSystem().getMainDimensionByDimType(DimensionType.ORG)));
        }
        return doMatch(matchInfo, groupReportDataList);
    }

    /**
     * Called only when the reporting org is set. Implementations return the groups that still
     * match, or an error.
     */
    abstract MatchResultInfo doMatch(MatchInfo matchInfo, List<GroupReportData> groupReportDataList);

    MatchResultInfo error(MatchException e) {
        return MatchResultInfo.error(e);
    }

    MatchResultInfo success(List<GroupReportData> groupReportDataList) {
        return MatchResultInfo.success(groupReportDataList);
    }
}

/*
 * Adds one condition on the system's main subject dimension with the distinct subject ids of the
 * tasks; subjects 10, 10 and 12 give {10, 12}.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.dataproc.query.ReportDataQueryObject;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.mvc.service.match.strategy.IMatchMemberStrategy;

/**
 * 计划科目条件
 */
public class SubjectMatchMemberStrategy implements IMatchMemberStrategy {

    @Override
    public void fillQueryObject(ReportDataQueryObject queryObject, List<MatchInfo> matchInfoList) {
        addCondition(queryObject, getDimId(matchInfoList, DimensionType.SUBJECTS),
                matchInfoList.stream().map(MatchInfo::getSubjectId).collect(Collectors.toSet()));
    }
}

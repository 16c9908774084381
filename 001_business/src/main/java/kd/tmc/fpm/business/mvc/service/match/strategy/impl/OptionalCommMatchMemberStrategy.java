/*
 * Merges the tasks' optional dimension values into one member set per dimension and adds one
 * condition per dimension in first-seen order. A null member id from an unmatched value goes into
 * the set as null.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy.impl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.tmc.fpm.business.dataproc.query.ReportDataQueryObject;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.mvc.service.match.strategy.IMatchMemberStrategy;

/**
 * 取数规则映射的其他维度（币别等）的成员条件
 */
public class OptionalCommMatchMemberStrategy implements IMatchMemberStrategy {

    @Override
    public void fillQueryObject(ReportDataQueryObject queryObject, List<MatchInfo> matchInfoList) {
        Map<Long, Set<Long>> dimMemberMap = new LinkedHashMap<>(4);
        // Sets remove repeats: two tasks that both carry member 5 on dimension 9 give {5}.
        matchInfoList.forEach(matchInfo -> matchInfo.getOptionalDimValMap()
                .forEach((dimId, memberId) -> dimMemberMap.computeIfAbsent(dimId, key -> new HashSet<>(4)).add(memberId)));
        dimMemberMap.forEach((dimId, memberIds) -> addCondition(queryObject, dimId, memberIds));
    }
}

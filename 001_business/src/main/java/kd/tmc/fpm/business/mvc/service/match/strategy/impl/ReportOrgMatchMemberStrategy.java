/*
 * Adds one condition on the system's main org dimension holding the union of the tasks' report org
 * ids, plus their summary org ids when the flag is set.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy.impl;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.fpm.business.dataproc.query.ReportDataQueryObject;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.mvc.service.match.strategy.IMatchMemberStrategy;

/**
 * 编报主体条件；includeSumOrg 时加上任务的汇总组织（上级组织）
 */
public class ReportOrgMatchMemberStrategy implements IMatchMemberStrategy {

    /**
     * Fixed per instance; the default match strategy builds it with false, so only the tasks' own
     * orgs are queried.
     */
    private final boolean includeSumOrg;

    public ReportOrgMatchMemberStrategy(boolean includeSumOrg) {
        this.includeSumOrg = includeSumOrg;
    }

    @Override
    public void fillQueryObject(ReportDataQueryObject queryObject, List<MatchInfo> matchInfoList) {
        // Repeats collapse: two tasks on org 7, one of them summarized under org 3, give {7}, or
        // {7, 3} with the flag set.
        Set<Long> orgIds = matchInfoList.stream()
                .flatMap(matchInfo -> Stream.concat(Stream.of(matchInfo.getReportOrgId()),
                        includeSumOrg ? matchInfo.getSumReportOrgIds().stream() : Stream.empty()))
                .collect(Collectors.toSet());
        addCondition(queryObject, getDimId(matchInfoList, DimensionType.ORG), orgIds);
    }
}

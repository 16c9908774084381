/*
 * Wraps another strategy and expands its MatchInfo tasks into one task per report type through
 * splitWithReportType. Only during occupy, it first narrows each task's period members to those
 * whose period type id is among the controlled report type ids in its system's control time. Tasks
 * whose system has no control time, or no controlled types, keep all their periods. The narrowing
 * is written directly onto the tasks returned by the wrapped strategy.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.match.strategy.IControlMatchStrategy;

/**
 * 按额度报表类型匹配，占用时根据系统受控的额度类型，
 * 只保留期间类型属于受控额度类型的期间，再按报表类型拆分切片。
 */
public class ReportTypeFilterControlMatchStrategy extends AbstractControlMatchStrategy {
    private ControlContext controlContext;

    public ReportTypeFilterControlMatchStrategy(IControlMatchStrategy controlMatchStrategy, ControlContext controlContext) {
        super(controlMatchStrategy);
        this.controlContext = controlContext;
    }

    @Override
    public List<MatchInfo> getMatchInfoList(List<MatchParam> matchParamList) {
        List<MatchInfo> matchInfoList = super.getMatchInfoList(matchParamList);
        // Outside occupy there is no period filtering, and the tasks are only split.
        if (!this.controlContext.getPlanExecuteOpType().isOccupy()) {
            return matchInfoList.stream()
                    .map(MatchInfo::splitWithReportType) // 按报表类型拆分
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
        }
        // Builds one lookup of period members by id across all the tasks' systems. On duplicate
        // ids the first member is kept, and a period dimension with a null member list contributes
        // nothing. Members are cast to PeriodMember, so the period dimension must hold
        // PeriodMember instances.
        Map<Long, PeriodMember> periodMemberMap = matchInfoList.stream()
                .map(MatchInfo::getFundPlanSystem)
                .map(system -> system.getMainDimensionByDimType(DimensionType.PERIOD))
                .map(Dimension::getAllDimMemberList)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .map(PeriodMember.class::cast)
                .collect(Collectors.toMap(DimMember::getId, Function.identity(), (a, b) -> a));
        for (MatchInfo matchInfo : matchInfoList) {
            Long systemId = matchInfo.getFundPlanSystem().getId();
            ControlTime controlTime = this.controlContext.getControlTime(systemId);
            if (Objects.isNull(controlTime)) {
                continue;
            }
            // 只保留期间类型在受控额度类型内的期间
            List<Long> controlledReportTypeIds = controlTime.getControledReportTypeIds();
            if (EmptyUtil.isEmpty(controlledReportTypeIds)) {
                continue;
            }
            // Example: periods {p1 of type 10, p2 of type 20} with controlled types {10} leave
            // {p1}. If no period matches, the set is empty, and the task is still split below.
            Set<Long> periodMemIds = matchInfo.getPeriodMemIds().stream()
                    .map(periodMemberMap::get)
                    .filter(periodMember -> controlledReportTypeIds.contains(periodMember.getPeriodTypeId()))
                    .map(DimMember::getId)
                    .collect(Collectors.toSet());
            // 更新该任务的期间
            matchInfo.setPeriodMemIds(periodMemIds);
        }
        return matchInfoList.stream()
                .map(MatchInfo::splitWithReportType)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }
}

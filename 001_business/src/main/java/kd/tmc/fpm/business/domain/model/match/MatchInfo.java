/*
 * One matching task for a bill. The system, match rule, bill, reporting org and subject come from
 * the shared MatchParam. The candidate period members, the summary org ids, the optional dimension
 * values and the report type live here. splitWithReportType cuts the task into one slice per
 * period type so that each slice searches a single report type.
 */
package kd.tmc.fpm.business.domain.model.match;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;

/**
 * 一个匹配任务：单据的编报主体、科目、计划期间、其他（可选）维度的成员，及编报主体的全部上级（汇总组织）
 */
public class MatchInfo {
    private final MatchParam matchParam;
    /**
     * LinkedHashSet drops duplicate ids and keeps insertion order, which is the order
     * splitWithReportType walks.
     */
    private Set<Long> periodMemIds = new LinkedHashSet<>(4);
    /**
     * Deduplicated, insertion-ordered set of summary org ids.
     */
    private Set<Long> sumReportOrgIds = new LinkedHashSet<>(4);
    /** 可选维度 id -> 成员 id */
    private Map<Long, Long> optionalDimValMap = new LinkedHashMap<>(4);
    /** 按报表类型拆分后的报表类型（期间类型） */
    private Long reportTypeId;

    public MatchInfo(MatchParam matchParam) {
        this.matchParam = matchParam;
    }

    public FundPlanSystem getFundPlanSystem() {
        return matchParam.getFundPlanSystem();
    }

    public BillMatchRule getMatchRule() {
        return matchParam.getMatchRule();
    }

    public BillBizInfo getBillBizInfo() {
        return matchParam.getBillBizInfo();
    }

    public Long getReportOrgId() {
        return matchParam.getReportOrgId();
    }

    public Long getSubjectId() {
        return matchParam.getSubjectId();
    }

    public Set<Long> getPeriodMemIds() {
        return periodMemIds;
    }

    public void setPeriodMemIds(Set<Long> periodMemIds) {
        this.periodMemIds = periodMemIds;
    }

    public Set<Long> getSumReportOrgIds() {
        return sumReportOrgIds;
    }

    public void addSumReportOrgId(Long sumReportOrgId) {
        sumReportOrgIds.add(sumReportOrgId);
    }

    public void clearSumReportOrgIds() {
        sumReportOrgIds.clear();
    }

    public Map<Long, Long> getOptionalDimValMap() {
        return optionalDimValMap;
    }

    public Long getReportTypeId() {
        return reportTypeId;
    }

    /**
     * 按报表类型拆分切片：每个期间类型一份，只带该类型的期间；没有期间时返回自身
     */
    public List<MatchInfo> splitWithReportType() {
        if (periodMemIds.isEmpty()) {
            // With no periods the task is not cut, and reportTypeId stays null.
            return Collections.singletonList(this);
        }
        Map<Long, PeriodMember> periodMemberMap = new HashMap<>(16);
        // Assumes that the system has a period dimension whose members are all PeriodMember;
        // otherwise this throws NullPointerException or ClassCastException.
        getFundPlanSystem().getMainDimensionByDimType(DimensionType.PERIOD).getAllDimMemberList()
                .forEach(member -> periodMemberMap.put(member.getId(), (PeriodMember) member));
        Map<Long, MatchInfo> reportTypeMatchInfoMap = new LinkedHashMap<>(4);
        for (Long periodMemId : periodMemIds) {
            // A period id not in the dimension throws NullPointerException here.
            Long periodTypeId = periodMemberMap.get(periodMemId).getPeriodTypeId();
            // copyWithReportType runs only the first time a type is seen, and each slice starts
            // with an empty period set. Periods P1 (type M), P2 (type W) and P3 (type M) give two
            // slices: M with {P1, P3}, then W with {P2}.
            reportTypeMatchInfoMap.computeIfAbsent(periodTypeId, this::copyWithReportType).periodMemIds.add(periodMemId);
        }
        return new ArrayList<>(reportTypeMatchInfoMap.values());
    }

    private MatchInfo copyWithReportType(Long reportTypeId) {
        // Every slice shares the same MatchParam with this task.
        MatchInfo copy = new MatchInfo(matchParam);
        // Each slice gets its own copy of the summary org ids, so clearing or adding them in one
        // slice leaves the others unchanged.
        copy.sumReportOrgIds = new LinkedHashSet<>(sumReportOrgIds);
        // The optional dimension map is shared, not copied, so a change in any slice or in the
        // original shows in all of them.
        copy.optionalDimValMap = optionalDimValMap;
        copy.reportTypeId = reportTypeId;
        return copy;
    }
}

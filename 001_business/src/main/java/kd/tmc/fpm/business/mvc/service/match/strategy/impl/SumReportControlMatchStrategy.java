/*
 * Adds summary-report handling to a wrapped strategy. getMatchInfoList gives each task every
 * ancestor org id of its reporting org, found through the org and period dimension members of the
 * tasks' systems. getGroupReportDataList gathers the report data of the wrapped groups and clears
 * the ancestor orgs of tasks whose reporting org appears in none of that data. It then queries
 * summary-plan report data for the tasks and merges it with the detail data, removing duplicates
 * by id. The result is a single group copied from the first wrapped group.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.ReportPlanType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.service.match.query.IReportDataQueryStrategy;
import kd.tmc.fpm.business.mvc.service.match.query.impl.DefaultReportDataQueryStrategy;
import kd.tmc.fpm.business.mvc.service.match.query.impl.RollReportDataFilterReportDataQueryStrategy;
import kd.tmc.fpm.business.mvc.service.match.strategy.IControlMatchStrategy;
import kd.tmc.fpm.business.utils.CommonUtils;

/**
 * 用于解决汇总表
 * 为每个任务补充上报组织的所有上级组织，并把汇总表数据并入匹配的报表数据
 */
public class SumReportControlMatchStrategy extends AbstractControlMatchStrategy {

    /**
     * The inner query matches on report org, period, subject and optional common members. Its
     * search hook sets the plan type to SUMPLAN, and the roll filter wraps it.
     */
    private IReportDataQueryStrategy reportDataQueryStrategy = // 查找滚动的方案
            new RollReportDataFilterReportDataQueryStrategy(
                // 只查找汇总表
                new DefaultReportDataQueryStrategy()
                    .addMatchMemberStrategy(new ReportOrgMatchMemberStrategy(true))
                    .addMatchMemberStrategy(new PeriodMatchMemberStrategy())
                    .addMatchMemberStrategy(new SubjectMatchMemberStrategy())
                    .addMatchMemberStrategy(new OptionalCommMatchMemberStrategy())
                    .setSearchHook( t -> t.setReportPlanType(ReportPlanType.SUMPLAN))
            );

    public SumReportControlMatchStrategy(IControlMatchStrategy controlMatchStrategy) {
        super(controlMatchStrategy);
    }

    @Override
    public List<MatchInfo> getMatchInfoList(List<MatchParam> matchParamList) {
        List<MatchInfo> matchInfoList = super.getMatchInfoList(matchParamList);
        // 查找所有的汇总节点
        SumOrgFind sumOrgFind = new SumOrgFind(matchInfoList);
        for (MatchInfo matchInfo : matchInfoList) {
            Set<Long> allSumOrg = sumOrgFind.findAllSumOrg(matchInfo);
            // A task whose org has no parent, or whose org was not found among the loaded members,
            // gets no ancestor ids.
            if (EmptyUtil.isEmpty(allSumOrg)) {
                continue;
            }
            allSumOrg.stream().forEach(matchInfo::addSumReportOrgId);
        }
        return matchInfoList;
    }

    @Override
    public List<GroupReportData> getGroupReportDataList(List<MatchInfo> matchInfoList) {
        List<GroupReportData> groupReportDataList = super.getGroupReportDataList(matchInfoList);
        // An empty group list is returned as it is, and no summary query is made.
        if (EmptyUtil.isEmpty(groupReportDataList)) {
            return groupReportDataList;
        }
        List<ReportData> reportDataList = groupReportDataList.stream()
                .map(GroupReportData::getReportDataList)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        // Groups with no report data skip the summary query as well.
        if (EmptyUtil.isEmpty(reportDataList)) {
            return groupReportDataList;
        }
        // For each row, the org value is the value at the index of the first org-type dimension.
        // Rows with no org dimension fall back to 0L before the emptiness filter. The set is
        // compared through equals against each task's Long org id, so a value held as another
        // numeric type would not match.
        Set<Object> reportOrgIds = reportDataList.stream()
                .map(rd -> {
                    List<TemplateDim> dimList = rd.getDimList();
                    for (int i = 0; i < dimList.size(); i++) {
                        if (dimList.get(i).getDimType().isOrgDim()) {
                            return rd.getDimValList().get(i);
                        }
                    }
                    return 0L;
                })
                .filter(EmptyUtil::isNoEmpty)
                .collect(Collectors.toSet());
        // 报表数据中没有该任务的上报组织时，清空其汇总组织
        for (MatchInfo matchInfo : matchInfoList) {
            // Tasks are cleared before the summary query, which receives these same tasks.
            if (!reportOrgIds.contains(matchInfo.getReportOrgId())) {
                matchInfo.clearSumReportOrgIds();
            }
        }
        List<ReportData> maybeMatchReportData = this.reportDataQueryStrategy.getMaybeMatchReportData(matchInfoList);

        // 合并汇总表与明细表的数据，按id去重
        maybeMatchReportData.addAll(reportDataList);
        // Only the first group's copy is kept. The report data of all groups is merged into it,
        // but the other groups' own fields are not carried over.
        GroupReportData copy = groupReportDataList.get(0).copy();
        copy.setReportDataList(CommonUtils.getDistinctList(maybeMatchReportData, ReportData::getId));
        return Collections.singletonList(copy);
    }


    /**
     * Works over the member trees of the org and period dimensions of every system in the tasks.
     * It caches each reporting org's ancestor set so that each org's tree is walked only once per
     * instance.
     */
    static class SumOrgFind {
        // 保存组织的所有父级id
        private Map<Long, Set<Long>> sumOrgCache;
        private List<MatchInfo> matchInfoList;
        private Map<Long, Map<Long, Dimension>> systemDimensionMap;
        private Map<Long, DimMember> memberMap;

        public SumOrgFind(List<MatchInfo> matchInfoList) {
            this.matchInfoList = matchInfoList;
            this.systemDimensionMap = new HashMap<>(matchInfoList.size());
            this.memberMap = new HashMap<>(512);
            this.sumOrgCache = new HashMap<>(matchInfoList.size());
            init();
        }

        /**
         * Repeated orgs get the same cached set instance back.
         */
        public Set<Long> findAllSumOrg(MatchInfo matchInfo) {
            Set<Long> parentsId = new HashSet<>(4);
            Long reportOrgId = matchInfo.getReportOrgId();
            if (sumOrgCache.containsKey(reportOrgId)) {
                return sumOrgCache.get(reportOrgId);
            }
            // When the org id is not among the loaded members, the member is null, and an empty
            // set is cached for it.
            DimMember orgMember = this.memberMap.get(reportOrgId);
            // includeSelf is false only on this first call, so the org itself is excluded and every
            // ancestor up to the root is added. For C under B under A, the result is {B, A}.
            getAllParents(parentsId, orgMember, false); // 不包含组织自身
            sumOrgCache.putIfAbsent(reportOrgId, parentsId);
            return parentsId;
        }

        private void getAllParents(Set<Long> parentsId, DimMember dimMember, boolean includeSelf) {
            // A missing member ends the walk. For the root's parent this ends the recursion.
            if (EmptyUtil.isEmpty(dimMember)) {
                return;
            }
            if (includeSelf) {
                parentsId.add(dimMember.getId());
            }
            DimMember parent = dimMember.getParent();
            getAllParents(parentsId, parent, true);
        }

        private void init() {
            initDimInfo();
        }

        private void initDimInfo() {
            for (MatchInfo matchInfo : matchInfoList) {
                FundPlanSystem fundPlanSystem = matchInfo.getFundPlanSystem();
                List<Dimension> dimensionList = fundPlanSystem.getDimList();
                Long systemId = fundPlanSystem.getId();
                // A system already in systemDimensionMap is skipped, so each system's dimensions
                // are loaded once.
                if (this.systemDimensionMap.containsKey(systemId)
                        || this.memberMap.containsKey(systemId)) {
                    continue;
                }
                for (Dimension dimension : dimensionList) {
                    // Only org and period dimensions are loaded. Members of all systems share one
                    // map keyed by member id, so a later system overwrites an equal id from an
                    // earlier one.
                    if (!dimension.getDimType().isOrgDim()
                            && !dimension.getDimType().isPeriodDim()) {
                        continue;
                    }
                    Long dimensionId = dimension.getId();
                    Map<Long, Dimension> dimensionMap = this.systemDimensionMap.computeIfAbsent(systemId,
                            key -> new HashMap<>(8));
                    dimensionMap.put(dimensionId, dimension);
                    List<DimMember> memberList = dimension.getAllDimMemberList();
                    for (DimMember dimMember : memberList) {
                        this.memberMap.put(dimMember.getId(), dimMember);
                    }
                }
            }
        }


    }
}

/*
 * Matches business data to plan report data by reporting org and plan period. For each incoming
 * group and each period id in the MatchInfo, it adds the match's reporting org and the period to a
 * copy of the group's dimension values. It then looks up report data through the group's query
 * index. Each configured summary org is searched the same way, and any hit becomes a group with
 * reporting org 0 that is tagged with its summary org. The result is an error when no period ids
 * are given or when nothing is found, and a success with all found groups otherwise.
 */
package kd.tmc.fpm.business.mvc.service.match.controlmatch.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.index.generate.bean.QueryIndexInfo;
import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchResultInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.exception.match.MatchException;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 匹配逻辑： 单据(编报主体+计划期间 X的计划) = 编报主体(编报主体+计划期间 X的计划)
 */
public class ReportOrgAndPeriodControlMatch extends AbstractControlMatch {

    @Override
    MatchResultInfo doMatch(MatchInfo matchInfo, List<GroupReportData> groupReportDataList) {
        Set<Long> periodMemIds = matchInfo.getPeriodMemIds();
        FundPlanSystem fundPlanSystem = matchInfo.getFundPlanSystem();
        Dimension periodDim = fundPlanSystem.getMainDimensionByDimType(DimensionType.PERIOD);
        // Without period ids nothing can be looked up, so the match fails at once with an error
        // built from the period dimension.
        if (EmptyUtil.isEmpty(periodMemIds)) {
            return error(new MatchException(matchInfo, periodDim));
        }
        Dimension orgDim = fundPlanSystem.getMainDimensionByDimType(DimensionType.ORG);

        //根据匹配条件，进行取值
        //MatchInfo的编报主体ID和汇总编报主体IDs需要先被填充好
        List<GroupReportData> groupReportDataListResult = new ArrayList<>(16);
        for (GroupReportData groupReportData : groupReportDataList) {
            // The index is fetched per group from that group, so each group's lookups only search
            // that group's own report data.
            QueryIndexInfo<Long, ReportData> queryIndexInfo = groupReportData.getQueryIndexInfo(fundPlanSystem);
            //获取汇总组织后的额外处理
            Set<Long> sumReportOrgIds = new HashSet<>(matchInfo.getSumReportOrgIds());
            for (Long periodMemId : periodMemIds) {
                // Copying the group's original dimension info for each period keeps one period's
                // org and period values from carrying into the next lookup.
                DimensionInfoBean copy = groupReportData.getDimensionInfoBean().copy();
                //设置编报主体，期间
                copy.addDimensionInfo(orgDim.getId(), matchInfo.getReportOrgId());
                copy.addDimensionInfo(periodDim.getId(), periodMemId);
                List<ReportData> reportDataList =queryIndexInfo.findList(copy);
                // When the reporting org has no data for this period, the summary orgs are not
                // searched for this period either.
                if (EmptyUtil.isEmpty(reportDataList)) {
                    continue;
                }
                // The result group records the reporting org and period used, plus the filled
                // dimension copy, so later steps know which values it matched on.
                groupReportDataListResult.add(new GroupReportData(matchInfo.getReportOrgId(), periodMemId, copy, reportDataList));
                //如果有汇总的组织
                for (Long sumReportOrgId : sumReportOrgIds) {
                    //放原始进行拷贝，也要拷贝(非固定组织维度)其他维度的维度信息，防止出现数据越界，漏掉数据的情况
                    DimensionInfoBean sumCopy = groupReportData.getDimensionInfoBean().copy();
                    //仅设置汇总组织
                    sumCopy.addDimensionInfo(orgDim.getId(), sumReportOrgId);
                    sumCopy.addDimensionInfo(periodDim.getId(), periodMemId);
                    List<ReportData> sumReportDataList = queryIndexInfo.findList(sumCopy);
                    if (EmptyUtil.isEmpty(sumReportDataList)) {
                        continue;
                    }
                    //汇总的话，编报主体ID为0
                    GroupReportData sumGroupReportData = new GroupReportData(0L, periodMemId, sumCopy, sumReportDataList);
                    //汇总数据需要设置下汇总的组织
                    sumGroupReportData.setSumReportOrgId(sumReportOrgId);
                    groupReportDataListResult.add(sumGroupReportData);
                }
            }
        }

        if (EmptyUtil.isEmpty(groupReportDataListResult)) {
            // Period names are the names of the period-dimension members whose ids were requested,
            // joined with commas, for the error message.
            String periodNames = periodDim.getAllDimMemberList().stream().filter(p -> matchInfo.getPeriodMemIds().contains(p.getId()))
                               .map(DimMember::getName).collect(Collectors.joining(","));
            String msg = String.format(ResManager.loadKDString("体系【%1$s】业务取数规则【%2$s】业务单据对应编报主体【%3$s】计划期间【%4$s】无生效的资金计划，请检查计划编制情况",
                    "ReportOrgAndPeriodControlMatch_0", "tmc-fpm-business", new Object[0]), fundPlanSystem.getName(), matchInfo.getMatchRule().getNumber(), orgDim.getDimMemberById(matchInfo.getReportOrgId()).getName(), periodNames);
            return error(new MatchException(msg, MatchException.MatchErrorType.MATCH_NO_DATA));
        }
        // Reached only when at least one lookup, direct or summary, found report data.
        return success(groupReportDataListResult);
    }
}

/*
 * Turns a match chain outcome into results. A chain exception becomes one error result. Otherwise
 * each group is queried with its dimension info plus the task's subject and optional dimension
 * values, each non-empty hit becomes a success, and no hit at all becomes one no-data error naming
 * the system, rule, bill and subject.
 */
package kd.tmc.fpm.business.mvc.service.match.generate.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.model.match.MatchResultInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.exception.match.MatchException;
import kd.tmc.fpm.business.mvc.service.match.generate.IMatchResultGenerator;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 每个分组中科目与可选维度都相同的报表数据为一条匹配结果；没有任何分组匹配到时为无数据的错误
 */
public class DefaultMatchResultGenerator implements IMatchResultGenerator {

    @Override
    public List<MatchResult> generate(MatchInfo matchInfo, MatchResultInfo matchResultInfo) {
        // A chain error ends the work at once, so exactly one error result is returned and no
        // group is queried.
        if (matchResultInfo.hasException()) {
            return Collections.singletonList(MatchResult.error(matchInfo, matchResultInfo.getMatchException()));
        }
        FundPlanSystem system = matchInfo.getFundPlanSystem();
        Dimension subjectDim = system.getMainDimensionByDimType(DimensionType.SUBJECTS);
        List<MatchResult> matchResultList = new ArrayList<>(4);
        for (GroupReportData groupReportData : matchResultInfo.getGroupReportDataList()) {
            // Copied so that adding this task's subject and optional values does not change the
            // group's own dimension info, which other tasks may reuse.
            DimensionInfoBean dimensionInfoBean = groupReportData.getDimensionInfoBean().copy();
            // The subject is keyed by the subject main dimension's id.
            dimensionInfoBean.addDimensionInfo(subjectDim.getId(), matchInfo.getSubjectId());
            // Each optional dimension id and value is added to the same query key.
            matchInfo.getOptionalDimValMap().forEach(dimensionInfoBean::addDimensionInfo);
            // Looks up the report data of the group whose dimensions match the whole key, through
            // the group's index for this system.
            List<ReportData> matchedReportDataList = groupReportData.getQueryIndexInfo(system).findList(dimensionInfoBean);
            // Groups without hits are skipped silently. For example, three groups with one hit
            // give one success and no error.
            if (!matchedReportDataList.isEmpty()) {
                matchResultList.add(MatchResult.success(matchInfo, matchedReportDataList, dimensionInfoBean));
            }
        }
        // The error is added only when every group missed, so the list then holds exactly one
        // result.
        if (matchResultList.isEmpty()) {
            String msg = String.format(ResManager.loadKDString("体系【%1$s】业务取数规则【%2$s】业务单据【%3$s】匹配不到计划科目【%4$s】的资金计划数据，请检查计划编制情况",
                    "DefaultMatchResultGenerator_0", "tmc-fpm-business"), system.getName(), matchInfo.getMatchRule().getNumber(),
                    matchInfo.getBillBizInfo().getBillNo(), subjectDim.getDimMemberById(matchInfo.getSubjectId()).getName());
            matchResultList.add(MatchResult.error(matchInfo, new MatchException(msg, MatchException.MatchErrorType.MATCH_NO_DATA)));
        }
        return matchResultList;
    }
}

/*
 * Turns each match parameter into one task and queries candidates once for all tasks through a
 * fixed query chain. A task gets every period member whose date range contains the bill's date
 * value. For each other mapped dimension that is known and not a detail, org, subject or currency
 * dimension, it gets the member matched from the bill property. The candidates are plan-type,
 * effective reports with the effect flag set. They are returned as a single group with empty
 * dimension info.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportPlanType;
import kd.tmc.fpm.business.domain.model.control.MatchMapping;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.mvc.service.match.query.IReportDataQueryStrategy;
import kd.tmc.fpm.business.mvc.service.match.query.impl.DefaultReportDataQueryStrategy;
import kd.tmc.fpm.business.mvc.service.match.query.impl.RollReportDataFilterReportDataQueryStrategy;
import kd.tmc.fpm.business.mvc.service.match.strategy.IControlMatchStrategy;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 基础匹配语义：每个参数一个任务（期间为包含单据日期的期间成员，其他维度按名称或编码匹配成员；币别不参与匹配，单据金额按汇率折算），
 * 候选数据为编报主体的编制计划，放在一个不限维度的分组中
 */
public class DefaultControlMatchStrategy implements IControlMatchStrategy {

    /**
     * The chain adds conditions on report org (without summary orgs), period, subject and optional
     * dimensions, and the hook then forces plan type PLAN. The outer wrapper drops rows without
     * the effect flag.
     */
    private final IReportDataQueryStrategy reportDataQueryStrategy = new RollReportDataFilterReportDataQueryStrategy(
            new DefaultReportDataQueryStrategy()
                    .addMatchMemberStrategy(new ReportOrgMatchMemberStrategy(false))
                    .addMatchMemberStrategy(new PeriodMatchMemberStrategy())
                    .addMatchMemberStrategy(new SubjectMatchMemberStrategy())
                    .addMatchMemberStrategy(new OptionalCommMatchMemberStrategy())
                    .setSearchHook(t -> t.setReportPlanType(ReportPlanType.PLAN)));

    @Override
    public List<MatchInfo> getMatchInfoList(List<MatchParam> matchParamList) {
        return matchParamList.stream().map(DefaultControlMatchStrategy::getMatchInfo).collect(Collectors.toList());
    }

    /**
     * 编报主体与科目已在参数上；明细维度不参与匹配
     */
    private static MatchInfo getMatchInfo(MatchParam matchParam) {
        MatchInfo matchInfo = new MatchInfo(matchParam);
        for (MatchMapping mapping : matchParam.getMatchRule().getMappings()) {
            Dimension dimension = matchParam.getFundPlanSystem().getDimensionById(mapping.getDimId());
            // Mappings to a dimension unknown to the system are skipped, as are detail, org,
            // subject and currency dimensions, so none of these read a value from the bill.
            if (dimension == null || dimension.getDimType().isDetailDim() || dimension.getDimType().isOrgDim()
                    || dimension.getDimType() == DimensionType.SUBJECTS || dimension.getDimType() == DimensionType.CURRENCY) {
                continue;
            }
            Object value = matchParam.getBillBizInfo().getBizPropValue(mapping.getBizProp());
            if (dimension.getDimType().isPeriodDim()) {
                // A value that is not a Date adds no period. Both bounds are inclusive, and
                // periods with a null bound never match. If a month period and a quarter period
                // both contain the date, both ids are added.
                if (value instanceof Date) {
                    Date date = (Date) value;
                    dimension.getAllDimMemberList().stream().map(PeriodMember.class::cast)
                            .filter(period -> period.getStartDate() != null && !date.before(period.getStartDate())
                                    && period.getEndDate() != null && !date.after(period.getEndDate()))
                            .forEach(period -> matchInfo.getPeriodMemIds().add(period.getId()));
                }
                continue;
            }
            DimMember member = dimension.getDimMemberByMatchVal(mapping.getMatchPropType(), value);
            // A value that matches no member still records the dimension, with a null member id,
            // so the optional-dimension strategy later puts null into that dimension's member set.
            matchInfo.getOptionalDimValMap().put(dimension.getId(), member == null ? null : member.getId());
        }
        return matchInfo;
    }

    /**
     * 没有数据时也给一个空分组，由匹配链报告无数据
     */
    @Override
    public List<GroupReportData> getGroupReportDataList(List<MatchInfo> matchInfoList) {
        GroupReportData groupReportData = new GroupReportData(null, null, new DimensionInfoBean(new ArrayList<>(), new ArrayList<>()),
                reportDataQueryStrategy.getMaybeMatchReportData(matchInfoList));
        return Collections.singletonList(groupReportData);
    }
}

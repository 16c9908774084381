/*
 * Wraps another query strategy and keeps only report data whose effect flag is set, so roll plans
 * contribute only their effective version. It returns a new list in the wrapped strategy's order.
 */
package kd.tmc.fpm.business.mvc.service.match.query.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.service.match.query.IReportDataQueryStrategy;

/**
 * 滚动计划中只保留生效版本（生效标识）的报表数据
 */
public class RollReportDataFilterReportDataQueryStrategy implements IReportDataQueryStrategy {

    private final IReportDataQueryStrategy reportDataQueryStrategy;

    public RollReportDataFilterReportDataQueryStrategy(IReportDataQueryStrategy reportDataQueryStrategy) {
        this.reportDataQueryStrategy = reportDataQueryStrategy;
    }

    @Override
    public List<ReportData> getMaybeMatchReportData(List<MatchInfo> matchInfoList) {
        return reportDataQueryStrategy.getMaybeMatchReportData(matchInfoList).stream()
                .filter(ReportData::isEffectFlag).collect(Collectors.toList());
    }
}

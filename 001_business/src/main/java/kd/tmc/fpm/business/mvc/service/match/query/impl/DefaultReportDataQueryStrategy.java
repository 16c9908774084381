/*
 * Runs one report data query for each fund plan system found among the tasks and appends the
 * converted rows to one list. Each query object starts limited to effective reports with empty,
 * index-aligned dimension id and value lists. The registered member strategies then add their
 * conditions in registration order, and the search hook runs last, just before the query. Register
 * strategies and set the hook before calling getMaybeMatchReportData, because both are read at
 * query time.
 */
package kd.tmc.fpm.business.mvc.service.match.query.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.dataproc.query.IReportDataQueryService;
import kd.tmc.fpm.business.dataproc.query.ReportDataQueryObject;
import kd.tmc.fpm.business.dataproc.query.ReportDataQueryService;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.helper.ReportHelper;
import kd.tmc.fpm.business.mvc.service.match.query.IReportDataQueryStrategy;
import kd.tmc.fpm.business.mvc.service.match.strategy.IMatchMemberStrategy;

/**
 * 每个体系查询一次已生效计划的报表数据，条件由各成员策略给出，查询前可由钩子再调整
 */
public class DefaultReportDataQueryStrategy implements IReportDataQueryStrategy {

    private final IReportDataQueryService queryService = new ReportDataQueryService();
    /**
     * Registration order is the order in which conditions are appended to the query object.
     */
    private final List<IMatchMemberStrategy> matchMemberStrategyList = new ArrayList<>(4);
    /**
     * The default hook does nothing; setSearchHook replaces the hook rather than chaining onto it.
     */
    private Consumer<ReportDataQueryObject> searchHook = queryObject -> { };

    public DefaultReportDataQueryStrategy addMatchMemberStrategy(IMatchMemberStrategy matchMemberStrategy) {
        matchMemberStrategyList.add(matchMemberStrategy);
        return this;
    }

    public DefaultReportDataQueryStrategy setSearchHook(Consumer<ReportDataQueryObject> searchHook) {
        this.searchHook = searchHook;
        return this;
    }

    @Override
    public List<ReportData> getMaybeMatchReportData(List<MatchInfo> matchInfoList) {
        List<ReportData> reportDataList = new ArrayList<>(16);
        // Grouping keeps first-seen system order, so tasks for systems A, B, A give two queries,
        // and A's query holds two tasks. An empty task list runs no query and returns an empty
        // list.
        matchInfoList.stream().collect(Collectors.groupingBy(matchInfo -> matchInfo.getFundPlanSystem().getId(), LinkedHashMap::new, Collectors.toList()))
                .values().forEach(systemMatchInfoList -> {
                    ReportDataQueryObject queryObject = new ReportDataQueryObject();
                    queryObject.setDimIdList(new ArrayList<>(8));
                    queryObject.setDimValList(new ArrayList<>(8));
                    queryObject.setReportStatuss(Collections.singletonList(ReportStatus.EFFECTIVE));
                    matchMemberStrategyList.forEach(strategy -> strategy.fillQueryObject(queryObject, systemMatchInfoList));
                    searchHook.accept(queryObject);
                    reportDataList.addAll(ReportHelper.convert(queryService.queryReportData(queryObject)));
                });
        return reportDataList;
    }
}

/*
 * Builds a QueryIndexInfo from report data that passes a filter. Each row maps to its own map from
 * dimension id to member id, and only dimensions that belong to the fund plan system are kept.
 */
package kd.tmc.fpm.business.domain.model.index.generate;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.index.generate.bean.QueryIndexInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * 生成报表数据的维度索引
 */
public class QueryIndexInfoMapGenerator {

    /**
     * 满足条件的报表数据按其在体系各维度（成员为 id 的维度）上的成员建索引
     */
    public static QueryIndexInfo<Long, ReportData> buildReportDataIndex(List<ReportData> reportDataList, FundPlanSystem fundPlanSystem, Predicate<ReportData> filter) {
        // Set of the system's dimension ids, used below to drop dimensions that are outside the
        // system.
        Set<Long> dimensionIds = fundPlanSystem.getDimList().stream().map(Dimension::getId).collect(Collectors.toSet());
        // LinkedHashMap keeps the input order of rows, so findList returns matches in the same
        // order.
        Map<ReportData, Map<Long, Long>> dimValMap = new LinkedHashMap<>(reportDataList.size());
        for (ReportData reportData : reportDataList) {
            if (!filter.test(reportData)) {
                continue;
            }
            Map<Long, Long> memberMap = new HashMap<>(8);
            // Assumes that getDimList and getDimValList are aligned by index.
            for (int i = 0; i < reportData.getDimList().size(); i++) {
                Object value = reportData.getDimValList().get(i);
                Long dimensionId = reportData.getDimList().get(i).getDimensionId();
                // Only Long values are indexed: a String, a null or any other type is skipped, as
                // is a dimension not in the system, and findList then sees null for that
                // dimension.
                if (value instanceof Long && dimensionIds.contains(dimensionId)) {
                    memberMap.put(dimensionId, (Long) value);
                }
            }
            dimValMap.put(reportData, memberMap);
        }
        return new QueryIndexInfo<>(dimValMap);
    }
}

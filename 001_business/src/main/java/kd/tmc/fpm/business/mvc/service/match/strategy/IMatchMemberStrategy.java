/*
 * Each implementation adds one dimension condition to a report data query, built from a batch of
 * tasks that share one fund plan system.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy;

import java.util.List;
import java.util.Set;

import kd.tmc.fpm.business.dataproc.query.ReportDataQueryObject;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;

/**
 * 为报表数据查询加上一个维度的成员条件（同一体系的各匹配任务的成员合在一起）
 */
public interface IMatchMemberStrategy {

    void fillQueryObject(ReportDataQueryObject queryObject, List<MatchInfo> matchInfoList);

    /**
     * 维度的取值须在成员之中
     */
    default void addCondition(ReportDataQueryObject queryObject, Long dimId, Set<Long> memberIds) {
        // The id and its member set are appended in the same call, which keeps the two lists
        // index-aligned.
        queryObject.getDimIdList().add(dimId);
        queryObject.getDimValList().add(memberIds);
    }

    /**
     * 各任务同属一个体系，取该体系中该类型的主维度
     */
    default Long getDimId(List<MatchInfo> matchInfoList, DimensionType dimType) {
        // Only the first task is read, so an empty list throws, and every task must belong to the
        // same system.
        return matchInfoList.get(0).getFundPlanSystem().getMainDimensionByDimType(dimType).getId();
    }
}

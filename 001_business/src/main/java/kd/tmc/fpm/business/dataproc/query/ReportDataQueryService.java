/*
 * Answers a ReportDataQueryObject in two stages. First it loads report ids from the database,
 * limited by plan status when statuses are given. Then it filters, in memory, the full reports
 * loaded through ReportRepository. Reports are kept by template type and plan type, their data
 * rows are flattened, and each row survives only if isMatch accepts it. Each surviving row is
 * wrapped in a ReportDataQueryResult.
 */
package kd.tmc.fpm.business.dataproc.query;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 按计划状态找到报表，再按模板类型、计划类型、生效标识、主表标识、期间与维度成员（一个或一组）筛选报表数据
 */
public class ReportDataQueryService implements IReportDataQueryService {

    private final IReportRepository reportRepository = new ReportRepository();

    @Override
    public List<ReportDataQueryResult> queryReportData(ReportDataQueryObject queryObject) {
        // The filter stays null when no statuses are given, so the load below runs without a
        // filter and reads the id of every report.
        QFilter filter = null;
        if (EmptyUtil.isNoEmpty(queryObject.getReportStatuss())) {
            filter = new QFilter("planstatus", "in", queryObject.getReportStatuss().stream().map(ReportStatus::getNumber).collect(Collectors.toList()));
        }
        // The ids go into a Set, so duplicate rows from the load collapse before the repository
        // call.
        Set<Long> reportIds = Stream.of(TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_REPORT, "id", filter == null ? null : filter.toArray()))
                .map(reportDy -> reportDy.getLong("id")).collect(Collectors.toSet());
        // The template and plan-type checks use ==, which is exact for enum constants. A null
        // condition lets every report through.
        return reportRepository.loadReport(reportIds).stream()
                .filter(report -> queryObject.getTemplateType() == null || report.getTemplate().getTemplateType() == queryObject.getTemplateType())
                .filter(report -> queryObject.getReportPlanType() == null || report.getReportPlanType() == queryObject.getReportPlanType())
                .map(Report::getReportDataList).flatMap(List::stream)
                .filter(reportData -> isMatch(reportData, queryObject))
                .map(ReportDataQueryResult::new).collect(Collectors.toList());
    }

    private static boolean isMatch(ReportData reportData, ReportDataQueryObject queryObject) {
        // Each flag check unboxes the query's Boolean only after the null test, so a null
        // condition is skipped.
        if (queryObject.getEffectFlag() != null && reportData.isEffectFlag() != queryObject.getEffectFlag()) {
            return false;
        }
        if (queryObject.getMainTable() != null && reportData.isMainTable() != queryObject.getMainTable()) {
            return false;
        }
        if (queryObject.getReportPeriodId() != null && !queryObject.getReportPeriodId().equals(reportData.getReportPeriodId())) {
            return false;
        }
        List<Long> dimIdList = queryObject.getDimIdList();
        // Every query dimension must find some position j in the row's dimension list with the
        // same id and a matching value at the same j in the row's value list. For example,
        // dimIdList [10, 20] with values [5, [6, 7]] keeps a row with dims [20, 10] and values [7,
        // 5]: id 10 matches at j=1 with 5, and id 20 matches at j=0 with 7, which is in [6, 7].
        return dimIdList == null || IntStream.range(0, dimIdList.size()).allMatch(i -> IntStream.range(0, reportData.getDimList().size())
                .anyMatch(j -> dimIdList.get(i).equals(reportData.getDimList().get(j).getDimensionId())
                        && isMatchVal(queryObject.getDimValList().get(i), reportData.getDimValList().get(j))));
    }

    /**
     * 条件值为集合时，报表数据的值在其中即可
     */
    private static boolean isMatchVal(Object queryVal, Object dataVal) {
        // A Collection query value is tested for membership with contains. Any other value, null
        // included, is compared with Objects.equals.
        return queryVal instanceof Collection ? ((Collection<?>) queryVal).contains(dataVal) : Objects.equals(queryVal, dataVal);
    }
}

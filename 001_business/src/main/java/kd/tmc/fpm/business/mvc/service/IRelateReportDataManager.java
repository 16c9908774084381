package kd.tmc.fpm.business.mvc.service;

import java.util.List;
import java.util.Set;

import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * <p>类描述：直接关联数据管理器</p>
 */
public interface IRelateReportDataManager {

    /**
     * 获取直接受影响的数据
     */
    List<ReportData> getRelateReportDataList();

    /**
     * 获取所有的直接受影响数据ID
     */
    Set<Long> getAllReportDataIds();

    /**
     * 基于DAG图重新计算直接受影响的数据
     */
    List<ReportData> reCalculateRelateDataByDAG();

    /**
     * 基于DAG图重新计算直接受影响的数据
     * @param dagExclusiveData 排除DAG图其它分支的ReportData
     */
    List<ReportData> reCalculateRelateDataByDAG(List<ReportData> dagExclusiveData);

    /**
     * 基于源数据过滤出影响数据
     * @param sourceReportDataList 源数据列表
     */
    List<ReportData> getRelateReportDataListBySource(List<ReportData> sourceReportDataList);

    /**
     * 基于源数据过滤影响数据，可在DAG中计算过的公式影响数据
     */
    List<ReportData> getRelateReportDataListBySourceCanDiff(List<ReportData> sourceReportDataList);

    /**
     * 获取所有的直接影响的报表
     * @param sourceReportDataList 源报表数据列表
     */
    List<Report> getRelateReports(List<ReportData> sourceReportDataList);

    /**
     * 获取所有的直接影响的报表
     */
    List<Report> getRelateReports();

    /**
     * 获取所有的影响的报表数据
     */
    List<ReportData> getAllReportData();

    /**
     * 获取所有的源报表数据
     */
    List<ReportData> getSourceReportData();

    /**
     * 获取所有的源报表数据ID
     */
    Set<Long> getSourceReportDataIds();

}

/*
 * Reads compiled reports, either one by id or many by an id set, loaded fully or header-only.
 */
package kd.tmc.fpm.business.mvc.repository;

import java.util.List;
import java.util.Set;

import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.mvc.repository.dto.ReportNeedPropDTO;

/**
 * 编制报表数据仓库
 */
public interface IReportRepository {

    /**
     * 加载报表（表头、模板与报表数据），不存在时返回 null
     */
    Report loadReport(Long reportId);

    /**
     * Batch form of loadReport for a set of ids.
     */
    List<Report> loadReport(Set<Long> reportIds);

    /**
     * 只加载表头，按需带上模板
     */
    List<Report> loadSimpleReport(Set<Long> reportIds, ReportNeedPropDTO needProp);
}

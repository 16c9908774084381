/*
 * Carries one queried row together with a map of report templates and a map of detail dimension
 * lists, both keyed by a Long id. All three fields stay null until their setters are called, and
 * no setter checks or copies its input.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;

/**
 * 查询行及其模板、明细维度
 */
public class ReportRowData {
    private Row row;
    private Map<Long, ReportTemplate> reportTemplateMap;
    private Map<Long, List<Dimension>> detailDimMap;

    public Row getRow() {
        return row;
    }

    public void setRow(Row row) {
        this.row = row;
    }

    public Map<Long, ReportTemplate> getReportTemplateMap() {
        return reportTemplateMap;
    }

    public void setReportTemplateMap(Map<Long, ReportTemplate> reportTemplateMap) {
        this.reportTemplateMap = reportTemplateMap;
    }

    public Map<Long, List<Dimension>> getDetailDimMap() {
        return detailDimMap;
    }

    public void setDetailDimMap(Map<Long, List<Dimension>> detailDimMap) {
        this.detailDimMap = detailDimMap;
    }
}

/*
 * Indexes a report's data rows by id in two maps, one for ordinary rows and one for auxiliary-info
 * rows, so grid values can be written back to the matching row. An auxiliary row missing for an id
 * is created on demand and appended to the report's own data list, so the report sees it too.
 */
package kd.tmc.fpm.business.spread.datamanager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;

/** 报表数据接收器：按报表数据 id 把表格的值写入一张报表 */
public class ReportDataReceiver {
    private final Report report;
    private final Map<Long, ReportData> dataMap = new HashMap<>();
    private final Map<Long, ReportData> auxDataMap = new HashMap<>();

    public ReportDataReceiver(Report report) {
        this.report = report;
        // putIfAbsent keeps the first row when two rows of the same kind share an id; a row and
        // its auxiliary row can share one id because they sit in separate maps.
        report.getReportDataList().forEach(data -> (data.isAuxiliaryInfo() ? auxDataMap : dataMap).putIfAbsent(data.getId(), data));
    }

    /** 报表数据，auxiliary 为真时取其辅助信息行；没有时返回 null */
    public ReportData getReportData(Long reportDataId, boolean auxiliary) {
        return (auxiliary ? auxDataMap : dataMap).get(reportDataId);
    }

    /** 写入报表数据某辅助资料类型的辅助信息，没有辅助信息行时加一行（id 同该报表数据） */
    public void receiveAuxiliary(Long reportDataId, Long auxType, String content) {
        auxDataMap.computeIfAbsent(reportDataId, id -> {
            ReportData auxData = new ReportData();
            auxData.setId(id);
            auxData.setReportId(report.getId());
            auxData.setAuxiliaryInfo(true);
            auxData.setAuxiliaryValMap(new LinkedHashMap<>());
            report.getReportDataList().add(auxData);
            return auxData;
        }).getAuxiliaryValMap().put(auxType, content);
    }
}

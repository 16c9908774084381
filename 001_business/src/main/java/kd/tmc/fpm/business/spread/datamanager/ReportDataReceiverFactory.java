/*
 * Creates a receiver over the given report; each call builds a new id index of its data rows.
 */
package kd.tmc.fpm.business.spread.datamanager;

import kd.tmc.fpm.business.domain.model.report.Report;

/** 报表数据接收器工厂 */
public class ReportDataReceiverFactory {

    public static ReportDataReceiver createReportDataReceiver(Report report) {
        return new ReportDataReceiver(report);
    }
}

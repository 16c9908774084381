/*
 * Holds a report's calculation models in one list; the getter hands back that same live list,
 * never null, for callers to fill and read.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.ArrayList;
import java.util.List;

/** 报表模型：报表数据处理执行器生成的计算模型 */
public class ReportModel {
    private final List<ReportCalcModel> reportCalcModelList = new ArrayList<>();

    public List<ReportCalcModel> getReportCalcModelList() {
        return reportCalcModelList;
    }
}

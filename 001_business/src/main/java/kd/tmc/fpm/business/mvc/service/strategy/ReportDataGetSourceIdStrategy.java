/*
 * Loads one report's main-dimension entry rows and collects the source ids of the rows marked with
 * the smart-fetch flag, without duplicates. The query parameter gives the report id and an
 * optional list of report data row ids; when that list is empty, every flagged row counts.
 */
package kd.tmc.fpm.business.mvc.service.strategy;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.report.SourceIdQueryParam;
import kd.tmc.fpm.business.mvc.converter.ReportPoConverter;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 取报表中智能取数数据（smartgelflag）记录的来源 id，去重
 */
public class ReportDataGetSourceIdStrategy {

    private final SourceIdQueryParam queryParam;

    public ReportDataGetSourceIdStrategy(SourceIdQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public List<Long> getSourceIds() {
        DynamicObject reportDy = TmcDataServiceHelper.loadSingle(FpmEntityConst.ENTITY_FPM_REPORT,
                "id,maindimentry.id,maindimentry.smartgelflag,maindimentry.sourceid_tag", new QFilter("id", "=", queryParam.getReportId()).toArray());
        List<Long> reportDataIdList = queryParam.getReportDataIdList();
        // Example: row 1 (flag on, sources 5 and 6) and row 2 (flag on, sources 6 and 7) with an
        // empty id list give [5, 6, 7], since distinct keeps first-seen order.
        return reportDy.getDynamicObjectCollection("maindimentry").stream()
                .filter(row -> row.getBoolean("smartgelflag") && (EmptyUtil.isEmpty(reportDataIdList) || reportDataIdList.contains(row.getLong("id"))))
                .flatMap(row -> ReportPoConverter.getSourceIdList(row).stream()).distinct().collect(Collectors.toList());
    }
}

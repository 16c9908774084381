/*
 * Coordinates concurrent control requests through stored records: insert a processing record with
 * one entry per report data, query other processing records that touch the same data, add their
 * amounts to the parameters, then mark the record complete. The order matters because
 * loadConcurrentEntries skips the current request by the id that the insert stores on the context.
 * Amounts are kept in each report's own unit.
 */
package kd.tmc.fpm.business.helper;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;
import kd.tmc.fpm.common.constant.FpmEntityConst;
import kd.tmc.fpm.common.property.ControlUpdateInfoProp;

/**
 * 控制更新信息（fpm_controlupdateinfo）：登记本次请求要写入各报表数据的金额，发现其他进行中的请求同时写入同一数据时，
 * 把它们的金额补到参数上重新校验；控制结束时登记完成
 */
public class ControlStrategyUpdateInfoHelper {

    /** 进行中 */
    private static final String STATUS_PROCESSING = "A";
    /** 已完成 */
    private static final String STATUS_COMPLETE = "B";

    public static void insertControlUpdateInfoAndFillBackRequestId(ControlContext controlContext) {
        DynamicObject updateInfo = TmcDataServiceHelper.newDynamicObject(FpmEntityConst.ENTITY_FPM_CONTROL_UPDATE_INFO);
        updateInfo.set(ControlUpdateInfoProp.HEAD_CONTROL_STATUS, STATUS_PROCESSING);
        updateInfo.set(ControlUpdateInfoProp.HEAD_EXECUTE_OP, controlContext.getPlanExecuteOpType().getNumber());
        // Occupy operations write the amount into the lock column; all others write into the
        // fact-execution column.
        boolean occupy = controlContext.getPlanExecuteOpType().isOccupy();
        for (ControlExecuteParam controlExecuteParam : controlContext.getControlExecuteParamList()) {
            ReportData reportData = controlExecuteParam.getReportData();
            DynamicObject entry = updateInfo.getDynamicObjectCollection(ControlUpdateInfoProp.ENTRY_NAME).addNew();
            entry.set(ControlUpdateInfoProp.ENTRY_REPORT_DATA_ID, reportData.getId());
            entry.set(ControlUpdateInfoProp.ENTRY_REPORT_ID, reportData.getReportId());
            // Converted to the report's amount unit, the same unit the plan check in
            // ControlService uses.
            BigDecimal amount = reportData.getReportActAmount(controlExecuteParam.getExecuteActAmount());
            entry.set(occupy ? ControlUpdateInfoProp.ENTRY_LOCK_EXECUTE_AMT : ControlUpdateInfoProp.ENTRY_FACT_EXECUTE_AMT, amount);
        }
        TmcDataServiceHelper.save(new DynamicObject[]{updateInfo});
        // The saved record's primary key becomes the request id, which the later queries use to
        // skip this request's own record.
        controlContext.setRequestId((Long) updateInfo.getPkValue());
    }

    /**
     * 有其他进行中的请求写入本次的报表数据
     */
    public static boolean needReCheck(ControlContext controlContext) {
        // Only tests whether any matching entry exists; the full load still runs.
        return loadConcurrentEntries(controlContext).findAny().isPresent();
    }

    /**
     * 其他进行中请求的占用额与执行额之和补到参数上
     */
    public static void fillBackConcurrentAmountInfo(ControlContext controlContext) {
        // Sums the lock and fact amounts for each report data id across all other requests,
        // merging duplicate ids with BigDecimal::add. Example: entries (lock 50, fact 0) and (lock
        // 0, fact 30) for the same data give 80.
        Map<Long, BigDecimal> concurrentAmtMap = loadConcurrentEntries(controlContext).collect(Collectors.toMap(
                entry -> entry.getLong(ControlUpdateInfoProp.ENTRY_REPORT_DATA_ID),
                entry -> entry.getBigDecimal(ControlUpdateInfoProp.ENTRY_LOCK_EXECUTE_AMT).add(entry.getBigDecimal(ControlUpdateInfoProp.ENTRY_FACT_EXECUTE_AMT)),
                BigDecimal::add));
        // Every parameter is overwritten, with zero where no other request touches its data, so
        // values left from an earlier pass do not remain.
        controlContext.getControlExecuteParamList().forEach(controlExecuteParam ->
                controlExecuteParam.setConcurrentWriteAmt(concurrentAmtMap.getOrDefault(controlExecuteParam.getReportData().getId(), BigDecimal.ZERO)));
    }

    /**
     * 本次请求已完成
     */
    public static void completeControlUpdateInfo(ControlContext controlContext) {
        // Nothing was inserted, so there is no record to close.
        if (controlContext.getRequestId() == null) {
            return;
        }
        DynamicObject updateInfo = TmcDataServiceHelper.loadSingle(controlContext.getRequestId(), FpmEntityConst.ENTITY_FPM_CONTROL_UPDATE_INFO);
        updateInfo.set(ControlUpdateInfoProp.HEAD_CONTROL_STATUS, STATUS_COMPLETE);
        TmcDataServiceHelper.save(new DynamicObject[]{updateInfo});
    }

    private static Stream<DynamicObject> loadConcurrentEntries(ControlContext controlContext) {
        Set<Long> reportDataIds = controlContext.getControlExecuteParamList().stream()
                .map(controlExecuteParam -> controlExecuteParam.getReportData().getId()).collect(Collectors.toSet());
        // The status filter keeps only requests still processing; the entry filter returns whole
        // records, so entries for other data are filtered out again below.
        QFilter filter = new QFilter(ControlUpdateInfoProp.HEAD_CONTROL_STATUS, "=", STATUS_PROCESSING)
                .and(ControlUpdateInfoProp.ENTRY_NAME + "." + ControlUpdateInfoProp.ENTRY_REPORT_DATA_ID, "in", reportDataIds);
        String selectFields = String.join(",", ControlUpdateInfoProp.HEAD_REQUEST_ID,
                ControlUpdateInfoProp.ENTRY_NAME + "." + ControlUpdateInfoProp.ENTRY_REPORT_DATA_ID,
                ControlUpdateInfoProp.ENTRY_NAME + "." + ControlUpdateInfoProp.ENTRY_LOCK_EXECUTE_AMT,
                ControlUpdateInfoProp.ENTRY_NAME + "." + ControlUpdateInfoProp.ENTRY_FACT_EXECUTE_AMT);
        DynamicObject[] updateInfos = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_CONTROL_UPDATE_INFO, selectFields, filter.toArray());
        // Drops this request's own record by primary key; with a null request id, no record is
        // excluded.
        return Stream.of(updateInfos).filter(updateInfo -> !Objects.equals(updateInfo.getPkValue(), controlContext.getRequestId()))
                .flatMap(updateInfo -> updateInfo.getDynamicObjectCollection(ControlUpdateInfoProp.ENTRY_NAME).stream())
                .filter(entry -> reportDataIds.contains(entry.getLong(ControlUpdateInfoProp.ENTRY_REPORT_DATA_ID)));
    }
}

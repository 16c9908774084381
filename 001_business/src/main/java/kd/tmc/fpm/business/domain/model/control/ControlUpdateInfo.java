/*
 * Collects what one control run produced: execute records to insert, execute records to update,
 * and per-report-data deltas for lock and executed amounts. All four collections start empty and
 * are returned directly. Records go in through the add methods, while the change maps are filled
 * by callers through the getters. Nothing here sums deltas for the same id.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次控制的结果：新增与更新的执行记录，及报表数据占用额、执行额的变动（报表金额单位）
 */
public class ControlUpdateInfo {
    private List<PlanExecuteRecord> savePlanExecuteRecordList = new ArrayList<>(16);
    private List<PlanExecuteRecord> updatePlanExecuteRecordList = new ArrayList<>(16);
    /** 报表数据 id -> 占用额变动 */
    private Map<Long, BigDecimal> lockAmtChangeMap = new HashMap<>(16);
    /** 报表数据 id -> 执行额变动 */
    private Map<Long, BigDecimal> actAmtChangeMap = new HashMap<>(16);

    public List<PlanExecuteRecord> getSavePlanExecuteRecordList() {
        return savePlanExecuteRecordList;
    }

    public List<PlanExecuteRecord> getUpdatePlanExecuteRecordList() {
        return updatePlanExecuteRecordList;
    }

    public Map<Long, BigDecimal> getLockAmtChangeMap() {
        return lockAmtChangeMap;
    }

    public Map<Long, BigDecimal> getActAmtChangeMap() {
        return actAmtChangeMap;
    }

    public void addSavePlanExecuteRecord(PlanExecuteRecord planExecuteRecord) {
        savePlanExecuteRecordList.add(planExecuteRecord);
    }

    public void addUpdatePlanExecuteRecord(PlanExecuteRecord planExecuteRecord) {
        updatePlanExecuteRecordList.add(planExecuteRecord);
    }
}

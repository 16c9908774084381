/*
 * Mutable bean grouping the execute records of one bill, named by its id and entity type, within a
 * control chain. The record list is stored by reference and stays null until set.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.util.List;

/**
 * 控制链上一张单据的执行记录
 */
public class ControlTraceInfo {
    private Long billId;
    private String entityType;
    private List<PlanExecuteRecord> executeRecordList;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public List<PlanExecuteRecord> getExecuteRecordList() {
        return executeRecordList;
    }

    public void setExecuteRecordList(List<PlanExecuteRecord> executeRecordList) {
        this.executeRecordList = executeRecordList;
    }
}

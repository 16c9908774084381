/*
 * Extends ReportData with the fields an adjustment bill row needs: the ids of the report and data
 * row it came from, the current adjustment amount, the adjusted plan amount, dirty and delete
 * flags, and its own auxiliary-info map. The copy constructor copies, from any ReportData, the
 * fields listed in its body through the parent's accessors. When the source is itself a
 * ReportChangeData, it copies the change fields too.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 报表变更数据：调整单上的一行报表数据
 */
public class ReportChangeData extends ReportData {
    private Long originalReportId;
    private Long originalReportDataId;
    private BigDecimal currentAdjustAmt;
    private BigDecimal adjustedPlanAmt;
    /**
     * Boxed, so null when never set; unboxing isDirty() in a condition then throws
     * NullPointerException.
     */
    private Boolean dirty;
    private boolean delete;
    /**
     * Shadows the parent's private field of the same name. The overriding getter and setter below
     * use only this field, so the parent's map cannot be reached through a ReportChangeData.
     */
    private Map<Long, String> auxiliaryValMap;

    public Long getOriginalReportId() {
        return originalReportId;
    }

    public void setOriginalReportId(Long originalReportId) {
        this.originalReportId = originalReportId;
    }

    public Long getOriginalReportDataId() {
        return originalReportDataId;
    }

    public void setOriginalReportDataId(Long originalReportDataId) {
        this.originalReportDataId = originalReportDataId;
    }

    public BigDecimal getCurrentAdjustAmt() {
        return currentAdjustAmt;
    }

    public void setCurrentAdjustAmt(BigDecimal currentAdjustAmt) {
        this.currentAdjustAmt = currentAdjustAmt;
    }

    public BigDecimal getAdjustedPlanAmt() {
        return adjustedPlanAmt;
    }

    public void setAdjustedPlanAmt(BigDecimal adjustedPlanAmt) {
        this.adjustedPlanAmt = adjustedPlanAmt;
    }

    public Boolean isDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public Map<Long, String> getAuxiliaryValMap() {
        return auxiliaryValMap;
    }

    public void setAuxiliaryValMap(Map<Long, String> auxiliaryValMap) {
        this.auxiliaryValMap = auxiliaryValMap;
    }

    public ReportChangeData() {
    }

    /**
     * 复制一行报表数据；来源为变更数据时连同其变更信息
     */
    public ReportChangeData(ReportData source) {
        setId(source.getId());
        setReportId(source.getReportId());
        setReportPeriodId(source.getReportPeriodId());
        // Lists and maps are shared by reference, not copied, so later changes to them show in
        // both the source and the copy.
        setDimList(source.getDimList());
        setDimValList(source.getDimValList());
        setOriginalPlanAmt(source.getOriginalPlanAmt());
        setReportPlanAmt(source.getReportPlanAmt());
        setPlanReferenceAmt(source.getPlanReferenceAmt());
        setPlanAmt(source.getPlanAmt());
        setActAmt(source.getActAmt());
        setLockAmt(source.getLockAmt());
        setOffsetAmt(source.getOffsetAmt());
        setHoldLockAmt(source.getHoldLockAmt());
        setHoldActAmt(source.getHoldActAmt());
        setVersion(source.getVersion());
        setRow(source.getRow());
        setCol(source.getCol());
        setEffectFlag(source.isEffectFlag());
        setMainTable(source.isMainTable());
        setAmountUnit(source.getAmountUnit());
        setSourceIdList(source.getSourceIdList());
        setRemark(source.getRemark());
        setAuxiliaryInfo(source.isAuxiliaryInfo());
        // For a plain ReportData source, the change fields keep their defaults: null, and false
        // for delete.
        if (source instanceof ReportChangeData) {
            ReportChangeData changeData = (ReportChangeData) source;
            originalReportId = changeData.originalReportId;
            originalReportDataId = changeData.originalReportDataId;
            currentAdjustAmt = changeData.currentAdjustAmt;
            adjustedPlanAmt = changeData.adjustedPlanAmt;
            dirty = changeData.dirty;
            delete = changeData.delete;
            auxiliaryValMap = changeData.auxiliaryValMap;
        }
    }
}

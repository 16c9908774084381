/*
 * Describes one report cell: its dimension list, a value list aligned with it by index, the whole
 * family of amounts, its grid position, flags, amount unit, source ids and remark. Rows flagged as
 * auxiliary info carry text per auxiliary type in auxiliaryValMap. Besides plain accessors, it
 * looks up a dimension value by type and converts a yuan amount into this row's unit.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.common.enums.AmountUnitEnum;
import kd.tmc.fpm.common.utils.AmountUtil;

/**
 * 报表数据：一个单元格的维度组合与金额
 */
public class ReportData {
    private Long id;
    private Long reportId;
    private Long reportPeriodId;
    /**
     * Parallel to dimValList: value i of that list belongs to dimension i here, so both lists must
     * keep the same length and order.
     */
    private List<TemplateDim> dimList;
    /**
     * Elements are plain Objects, so lookups such as containsAll and set membership compare them
     * with equals.
     */
    private List<Object> dimValList;
    private BigDecimal originalPlanAmt;
    private BigDecimal reportPlanAmt;
    private BigDecimal planReferenceAmt;
    private BigDecimal planAmt;
    private BigDecimal actAmt;
    private BigDecimal lockAmt;
    private BigDecimal offsetAmt;
    private BigDecimal holdLockAmt;
    private BigDecimal holdActAmt;
    private Long version;
    private Integer row;
    private Integer col;
    private boolean effectFlag;
    private boolean mainTable;
    private AmountUnit amountUnit;
    private List<Long> sourceIdList;
    private String remark;
    /**
     * When true, the row holds auxiliary text, and ReportCalcModel and Report leave it out of grid
     * rows and period-member derivation.
     */
    private boolean auxiliaryInfo;
    private Long systemId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Long getReportPeriodId() {
        return reportPeriodId;
    }

    public void setReportPeriodId(Long reportPeriodId) {
        this.reportPeriodId = reportPeriodId;
    }

    public List<TemplateDim> getDimList() {
        return dimList;
    }

    public void setDimList(List<TemplateDim> dimList) {
        this.dimList = dimList;
    }

    public List<Object> getDimValList() {
        return dimValList;
    }

    public void setDimValList(List<Object> dimValList) {
        this.dimValList = dimValList;
    }

    public BigDecimal getOriginalPlanAmt() {
        return originalPlanAmt;
    }

    public void setOriginalPlanAmt(BigDecimal originalPlanAmt) {
        this.originalPlanAmt = originalPlanAmt;
    }

    public BigDecimal getReportPlanAmt() {
        return reportPlanAmt;
    }

    public void setReportPlanAmt(BigDecimal reportPlanAmt) {
        this.reportPlanAmt = reportPlanAmt;
    }

    public BigDecimal getPlanReferenceAmt() {
        return planReferenceAmt;
    }

    public void setPlanReferenceAmt(BigDecimal planReferenceAmt) {
        this.planReferenceAmt = planReferenceAmt;
    }

    public BigDecimal getPlanAmt() {
        return planAmt;
    }

    public void setPlanAmt(BigDecimal planAmt) {
        this.planAmt = planAmt;
    }

    public BigDecimal getActAmt() {
        return actAmt;
    }

    public void setActAmt(BigDecimal actAmt) {
        this.actAmt = actAmt;
    }

    public BigDecimal getLockAmt() {
        return lockAmt;
    }

    public void setLockAmt(BigDecimal lockAmt) {
        this.lockAmt = lockAmt;
    }

    public BigDecimal getOffsetAmt() {
        return offsetAmt;
    }

    public void setOffsetAmt(BigDecimal offsetAmt) {
        this.offsetAmt = offsetAmt;
    }

    public BigDecimal getHoldLockAmt() {
        return holdLockAmt;
    }

    public void setHoldLockAmt(BigDecimal holdLockAmt) {
        this.holdLockAmt = holdLockAmt;
    }

    public BigDecimal getHoldActAmt() {
        return holdActAmt;
    }

    public void setHoldActAmt(BigDecimal holdActAmt) {
        this.holdActAmt = holdActAmt;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public boolean isEffectFlag() {
        return effectFlag;
    }

    public void setEffectFlag(boolean effectFlag) {
        this.effectFlag = effectFlag;
    }

    public boolean isMainTable() {
        return mainTable;
    }

    public void setMainTable(boolean mainTable) {
        this.mainTable = mainTable;
    }

    public AmountUnit getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(AmountUnit amountUnit) {
        this.amountUnit = amountUnit;
    }

    public List<Long> getSourceIdList() {
        return sourceIdList;
    }

    public void setSourceIdList(List<Long> sourceIdList) {
        this.sourceIdList = sourceIdList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isAuxiliaryInfo() {
        return auxiliaryInfo;
    }

    public void setAuxiliaryInfo(boolean auxiliaryInfo) {
        this.auxiliaryInfo = auxiliaryInfo;
    }

    /**
     * 取第一个该类型（明细维时且为该明细类型）维度上的值，没有时返回 null
     */
    public Object getDimValByDimType(DimensionType dimType, DetailDimType detailDimType) {
        // A linear scan that returns the first match, so when two dimensions share a type only the
        // earlier index counts. A null detailDimType accepts any detail type. For example, a first
        // dimension of another type and a second of type PERIOD, with values [11, 202], return 202
        // for PERIOD. Requires non-null lists and a value list at least as long as dimList.
        for (int i = 0; i < dimList.size(); i++) {
            TemplateDim dim = dimList.get(i);
            if (dim.getDimType() == dimType && (detailDimType == null || dim.getDetailDimType() == detailDimType)) {
                return dimValList.get(i);
            }
        }
        return null;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    /**
     * 金额（元）换算为本数据金额单位下的金额，没有单位时不换算
     */
    public BigDecimal getReportActAmount(BigDecimal amount) {
        // A null unit returns the amount unchanged. Otherwise the unit's enum name must also be an
        // AmountUnitEnum constant, or valueOf throws IllegalArgumentException; AmountUtil performs
        // the conversion itself.
        return amountUnit == null ? amount : AmountUtil.convert(AmountUnitEnum.ONE, AmountUnitEnum.valueOf(amountUnit.name()), amount);
    }

    /**
     * Declared after the methods but an ordinary instance field; null until set, and
     * ReportChangeData hides it with its own field.
     */
    private Map<Long, String> auxiliaryValMap;

    /** 辅助信息行的内容：辅助资料类型 id -> 内容 */
    public Map<Long, String> getAuxiliaryValMap() {
        return auxiliaryValMap;
    }

    public void setAuxiliaryValMap(Map<Long, String> auxiliaryValMap) {
        this.auxiliaryValMap = auxiliaryValMap;
    }
}

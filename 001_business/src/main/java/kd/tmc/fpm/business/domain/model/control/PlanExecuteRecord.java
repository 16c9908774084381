/*
 * Mutable bean for one execute record. It holds the bill and operation it came from, the system,
 * match rule and report type, the report data it hit and the candidates found, the amount still
 * unreleased, and ids that link it to other records. tempConsume and beforeReleaseAmt hold only
 * working state for one control run. Apart from the setters, updateUnReleaseAmt and
 * markTempConsume are the only methods that change state.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.model.report.ReportData;

/**
 * 计划执行记录（fpm_executeplan）：一张单据的一次执行操作在匹配到的报表数据上的金额（报表币别，元）；写入为正，释放、删除为负
 */
public class PlanExecuteRecord {
    private Long id;
    private BillBizInfo billBizInfo;
    private Long systemId;
    private Long matchRuleId;
    private Long reportTypeId;
    private PlanExecuteOpType executeOpType;
    private PlanExecuteStatus executeStatus;
    private Date executeDate;
    private String errReason;
    /** 单据的操作编码 */
    private String bizOpName;
    /**
     * Holds one report data, separately from matchedReportDataList; this class does not keep the
     * two consistent.
     */
    private ReportData reportData;
    private List<ReportData> matchedReportDataList;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean accurateMatch;
    private List<Long> detailMatchedDimIdS;
    private List<Long> floatMatchedDimIdS;
    /**
     * Signed amount; see the class comment for the sign rule.
     */
    private BigDecimal actAmount;
    /** 未释放（待后续单据消耗）的金额 */
    private BigDecimal unReleaseAmt;
    /**
     * A primitive that reads false until set, even though the setter takes a boxed Boolean.
     */
    private boolean deleteStatus;
    /** 本记录释放或冲销的记录 */
    private Long relateRecordId;
    /** 引起本记录的记录 */
    private Long originalRecordId;
    private Long controlTraceId;
    /** 本次控制中已勾稽（不保存） */
    private boolean tempConsume;
    /** 排序缓存中的金额键（不保存） */
    private BigDecimal beforeReleaseAmt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BillBizInfo getBillBizInfo() {
        return billBizInfo;
    }

    public void setBillBizInfo(BillBizInfo billBizInfo) {
        this.billBizInfo = billBizInfo;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public Long getMatchRuleId() {
        return matchRuleId;
    }

    public void setMatchRuleId(Long matchRuleId) {
        this.matchRuleId = matchRuleId;
    }

    public Long getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(Long reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public PlanExecuteOpType getExecuteOpType() {
        return executeOpType;
    }

    public void setExecuteOpType(PlanExecuteOpType executeOpType) {
        this.executeOpType = executeOpType;
    }

    public PlanExecuteStatus getExecuteStatus() {
        return executeStatus;
    }

    public void setExecuteStatus(PlanExecuteStatus executeStatus) {
        this.executeStatus = executeStatus;
    }

    public Date getExecuteDate() {
        return executeDate;
    }

    public void setExecuteDate(Date executeDate) {
        this.executeDate = executeDate;
    }

    public String getErrReason() {
        return errReason;
    }

    public void setErrReason(String errReason) {
        this.errReason = errReason;
    }

    public String getBizOpName() {
        return bizOpName;
    }

    public void setBizOpName(String bizOpName) {
        this.bizOpName = bizOpName;
    }

    public ReportData getReportData() {
        return reportData;
    }

    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }

    public List<ReportData> getMatchedReportDataList() {
        return matchedReportDataList;
    }

    public void setMatchedReportDataList(List<ReportData> matchedReportDataList) {
        this.matchedReportDataList = matchedReportDataList;
    }

    public boolean isAccurateMatch() {
        return accurateMatch;
    }

    public void setAccurateMatch(boolean accurateMatch) {
        this.accurateMatch = accurateMatch;
    }

    public List<Long> getDetailMatchedDimIdS() {
        return detailMatchedDimIdS;
    }

    public void setDetailMatchedDimIdS(List<Long> detailMatchedDimIdS) {
        this.detailMatchedDimIdS = detailMatchedDimIdS;
    }

    public List<Long> getFloatMatchedDimIdS() {
        return floatMatchedDimIdS;
    }

    public void setFloatMatchedDimIdS(List<Long> floatMatchedDimIdS) {
        this.floatMatchedDimIdS = floatMatchedDimIdS;
    }

    public BigDecimal getActAmount() {
        return actAmount;
    }

    public void setActAmount(BigDecimal actAmount) {
        this.actAmount = actAmount;
    }

    public BigDecimal getUnReleaseAmt() {
        return unReleaseAmt;
    }

    public void setUnReleaseAmt(BigDecimal unReleaseAmt) {
        this.unReleaseAmt = unReleaseAmt;
    }

    public Long getRelateRecordId() {
        return relateRecordId;
    }

    public void setRelateRecordId(Long relateRecordId) {
        this.relateRecordId = relateRecordId;
    }

    public Long getOriginalRecordId() {
        return originalRecordId;
    }

    public void setOriginalRecordId(Long originalRecordId) {
        this.originalRecordId = originalRecordId;
    }

    public Long getControlTraceId() {
        return controlTraceId;
    }

    public void setControlTraceId(Long controlTraceId) {
        this.controlTraceId = controlTraceId;
    }

    public BigDecimal getBeforeReleaseAmt() {
        return beforeReleaseAmt;
    }

    public void setBeforeReleaseAmt(BigDecimal beforeReleaseAmt) {
        this.beforeReleaseAmt = beforeReleaseAmt;
    }

    public boolean getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(Boolean deleteStatus) {
        // Unboxes the argument, so passing null throws NullPointerException.
        this.deleteStatus = deleteStatus;
    }

    /**
     * 未释放金额减去本次释放的金额
     */
    public void updateUnReleaseAmt(BigDecimal releaseAmt) {
        // For example, 100 unreleased minus a release of 30 leaves 70. A release larger than the
        // balance goes negative, since there is no floor. A null unReleaseAmt throws
        // NullPointerException.
        this.unReleaseAmt = unReleaseAmt.subtract(releaseAmt);
    }

    public boolean isTempConsume() {
        return tempConsume;
    }

    /**
     * The negation of isTempConsume, which lets a stream filter use a method reference without a
     * lambda.
     */
    public boolean isNotTempConsume() {
        return !tempConsume;
    }

    public void markTempConsume() {
        // One-way flag: no method here clears it, so once marked a record stays marked for the
        // life of the object.
        this.tempConsume = true;
    }
}

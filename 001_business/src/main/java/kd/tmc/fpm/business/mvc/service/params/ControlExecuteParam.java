/*
 * One control unit: a bill under one match rule, together with what matching and execution attach
 * to it. These include the chosen and candidate report data, detail dimension values, rate, and
 * related execution records. The amount is kept as given and converted on read by
 * getExecuteActAmount unless it is flagged as already in report currency. copy makes a shallow
 * clone, so one parameter can fan out to several results or records that share its lists and
 * referenced objects.
 */
package kd.tmc.fpm.business.mvc.service.params;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 一个控制单元：一张单据在一条取数规则下的控制参数，匹配后带上匹配到的报表数据与汇率
 */
public class ControlExecuteParam implements Cloneable {
    private BillBizInfo billBizInfo;
    /**
     * Source of the merge signature; parameters with equal signatures share a group head, whose
     * uniqueId becomes their mergeKey.
     */
    private BillDimensionMatchInfo billDimensionMatchInfo;
    private BillMatchRule matchRule;
    /**
     * Referenced by other parameters through mergeKey; the match validator looks up the group head
     * from it through the context.
     */
    private String uniqueId;
    /** 合并到的参数（组首）的 uniqueId，组首自身为空 */
    private String mergeKey;
    /** 计划科目 */
    private Long subjectId;
    /** 编报主体 */
    private Long reportOrgId;
    /** 单据金额（单据币别） */
    private BigDecimal actAmount;
    /**
     * Set when the parameter fails, for example by the match validator before it moves the
     * parameter to the context's failed list.
     */
    private String failedCause;
    private ReportData reportData;
    private List<ReportData> matchedReportDataList;
    private List<ReportData> matchedSameReportDataList;
    private List<ReportData> optionalMaybeNeedReportDataList;
    /** 匹配到的明细维度 */
    private Map<TemplateDim, Object> detailMatchInfo;
    private Long reportTypeId;
    private boolean accurateMatch;
    private DimensionInfoBean dimensionInfoBean;
    private Date rateDate;
    /** 单据币别->报表数据币别的汇率 */
    private BigDecimal rate;
    /**
     * False by default, so amounts are converted at the rate unless the flag is raised.
     */
    private boolean inReportCurrency;
    private PlanExecuteRecord originalPlanExecuteRecord;
    private List<PlanExecuteRecord> relatePlanExecuteRecordList;
    private List<ReportData> relateReportDataList;
    /**
     * Starts at zero rather than null, so it can be added to without a null check.
     */
    private BigDecimal concurrentWriteAmt = BigDecimal.ZERO;

    public BillBizInfo getBillBizInfo() {
        return billBizInfo;
    }

    public void setBillBizInfo(BillBizInfo billBizInfo) {
        this.billBizInfo = billBizInfo;
    }

    public BillDimensionMatchInfo getBillDimensionMatchInfo() {
        return billDimensionMatchInfo;
    }

    public void setBillDimensionMatchInfo(BillDimensionMatchInfo billDimensionMatchInfo) {
        this.billDimensionMatchInfo = billDimensionMatchInfo;
    }

    public BillMatchRule getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(BillMatchRule matchRule) {
        this.matchRule = matchRule;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getMergeKey() {
        return mergeKey;
    }

    public void setMergeKey(String mergeKey) {
        this.mergeKey = mergeKey;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public Long getReportOrgId() {
        return reportOrgId;
    }

    public void setReportOrgId(Long reportOrgId) {
        this.reportOrgId = reportOrgId;
    }

    public BigDecimal getActAmount() {
        return actAmount;
    }

    public String getFailedCause() {
        return failedCause;
    }

    public void setFailedCause(String failedCause) {
        this.failedCause = failedCause;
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

    public List<ReportData> getMatchedSameReportDataList() {
        return matchedSameReportDataList;
    }

    public void setMatchedSameReportDataList(List<ReportData> matchedSameReportDataList) {
        this.matchedSameReportDataList = matchedSameReportDataList;
    }

    public List<ReportData> getOptionalMaybeNeedReportDataList() {
        return optionalMaybeNeedReportDataList;
    }

    public void setOptionalMaybeNeedReportDataList(List<ReportData> optionalMaybeNeedReportDataList) {
        this.optionalMaybeNeedReportDataList = optionalMaybeNeedReportDataList;
    }

    public Map<TemplateDim, Object> getDetailMatchInfo() {
        return detailMatchInfo;
    }

    public Long getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(Long reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public boolean isAccurateMatch() {
        return accurateMatch;
    }

    public void setAccurateMatch(boolean accurateMatch) {
        this.accurateMatch = accurateMatch;
    }

    public void setDimensionInfoBean(DimensionInfoBean dimensionInfoBean) {
        this.dimensionInfoBean = dimensionInfoBean;
    }

    public Date getRateDate() {
        return rateDate;
    }

    public void setRateDate(Date rateDate) {
        this.rateDate = rateDate;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    /** 被冲销或释放的执行记录 */
    public PlanExecuteRecord getOriginalPlanExecuteRecord() {
        return originalPlanExecuteRecord;
    }

    public void setOriginalPlanExecuteRecord(PlanExecuteRecord originalPlanExecuteRecord) {
        this.originalPlanExecuteRecord = originalPlanExecuteRecord;
    }

    public List<PlanExecuteRecord> getRelatePlanExecuteRecordList() {
        return relatePlanExecuteRecordList;
    }

    public void setRelatePlanExecuteRecordList(List<PlanExecuteRecord> relatePlanExecuteRecordList) {
        this.relatePlanExecuteRecordList = relatePlanExecuteRecordList;
    }

    public List<ReportData> getRelateReportDataList() {
        return relateReportDataList;
    }

    public void setRelateReportDataList(List<ReportData> relateReportDataList) {
        this.relateReportDataList = relateReportDataList;
    }

    /** 其他请求同时写入同一报表数据的金额（报表金额单位） */
    public BigDecimal getConcurrentWriteAmt() {
        return concurrentWriteAmt;
    }

    public void setConcurrentWriteAmt(BigDecimal concurrentWriteAmt) {
        this.concurrentWriteAmt = concurrentWriteAmt;
    }

    /**
     * @param inReportCurrency 金额已是报表币别的执行金额（如执行记录的未释放金额），不再按汇率折算
     */
    public void setActAmount(BigDecimal actAmount, boolean inReportCurrency) {
        this.actAmount = actAmount;
        // Setting both in one call keeps the amount and its currency flag consistent with each
        // other.
        this.inReportCurrency = inReportCurrency;
    }

    /**
     * 报表币别的执行金额：单据金额按汇率折算
     */
    public BigDecimal getExecuteActAmount() {
        // With rate 0.5000, an amount of 100.00 gives 50.000000, because the result is not
        // rounded. With the flag set or no rate yet, 100.00 comes back unchanged. Once a rate is
        // set, actAmount must not be null.
        return inReportCurrency || rate == null ? actAmount : actAmount.multiply(rate);
    }

    public Long getSystemId() {
        // Needs matchRule set, because the system id is read from the rule and not stored
        // separately.
        return matchRule.getSystemId();
    }

    public void setActAmount(BigDecimal actAmount) {
        // Keeps the current inReportCurrency flag, so a previous true still suppresses conversion;
        // use the two-argument form to reset the flag.
        this.actAmount = actAmount;
    }

    public void setDetailMatchInfo(Map<TemplateDim, Object> detailMatchInfo) {
        this.detailMatchInfo = detailMatchInfo;
    }

    /**
     * 浅拷贝：用于一条参数对应多条匹配结果或执行记录时
     */
    public ControlExecuteParam copy() {
        try {
            // Fields are copied by reference, so lists, maps and records are shared between
            // copies. Replace a list on one copy rather than editing it, so the other copies stay
            // unaffected.
            return (ControlExecuteParam) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not reached; wrapping the
            // exception keeps copy free of a checked exception.
            throw new IllegalStateException(e);
        }
    }
}

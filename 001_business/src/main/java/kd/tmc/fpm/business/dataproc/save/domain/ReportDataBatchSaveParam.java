/*
 * Mutable request body for a batch save of report data. Four codes pick the plan system, template,
 * report period and reporting org. Two statuses are optional requirements. The rows to write come
 * last. Each row addresses members by dimension type number and member code and carries one
 * amount.
 */
package kd.tmc.fpm.business.dataproc.save.domain;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.ReportStatus;

/**
 * 报表数据批量保存请求：按编码定位体系、模板、期间、编报主体，要求的状态为空时不校验
 */
public class ReportDataBatchSaveParam {
    private String systemCode;
    private String templateCode;
    private String reportPeriodCode;
    private String reportOrgCode;
    /**
     * Required bill status. BillStatus codes run from A (staged) to C (audited).
     */
    private BillStatus billStatus;
    /**
     * Required plan status. ReportStatus codes run from A (preparing) to C (invalid).
     */
    private ReportStatus planStatus;
    /**
     * Each row addresses one combination of dimension members in the located report.
     */
    private List<DataRow> dataList;

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getReportPeriodCode() {
        return reportPeriodCode;
    }

    public void setReportPeriodCode(String reportPeriodCode) {
        this.reportPeriodCode = reportPeriodCode;
    }

    public String getReportOrgCode() {
        return reportOrgCode;
    }

    public void setReportOrgCode(String reportOrgCode) {
        this.reportOrgCode = reportOrgCode;
    }

    public BillStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillStatus billStatus) {
        this.billStatus = billStatus;
    }

    public ReportStatus getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(ReportStatus planStatus) {
        this.planStatus = planStatus;
    }

    public List<DataRow> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataRow> dataList) {
        this.dataList = dataList;
    }

    /**
     * 一行数据：维度类型编码->成员编码（不给组织时取报表的编报主体），及计划金额
     */
    public static class DataRow {
        /**
         * Keys are dimension type numbers such as those in DimensionType, for example "subject" or
         * "currency". Values are member codes within that dimension.
         */
        private Map<String, String> memberNumberMap;
        /**
         * Plan amount for the row's member combination.
         */
        private BigDecimal planAmt;

        public Map<String, String> getMemberNumberMap() {
            return memberNumberMap;
        }

        public void setMemberNumberMap(Map<String, String> memberNumberMap) {
            this.memberNumberMap = memberNumberMap;
        }

        public BigDecimal getPlanAmt() {
            return planAmt;
        }

        public void setPlanAmt(BigDecimal planAmt) {
            this.planAmt = planAmt;
        }
    }
}

/*
 * Holds one compiled plan report: its template, its report data, its period members, header fields
 * such as the number, statuses, exchange rate table and people, and a lazily built dimension
 * index. The index tree is a cache tied to the current data list: setReportDataList drops it, and
 * the next getIndexTree call rebuilds it. fillCurrentAllPeriodMembersIfAbsent derives the period
 * members from the data and the fund plan system when they were never set, so call it only after
 * the data list has been set.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportPlanType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.domain.model.index.DimensionIndexTree;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;

/** 编制报表 */
public class Report {
    private Long id;
    private ReportTemplate template;
    private List<ReportData> reportDataList;
    private List<PeriodMember> currentAllPeriodMembers;
    /**
     * Cache derived from reportDataList, where null means not yet built. Only setReportDataList
     * clears it; adding to or removing from the current list in place does not.
     */
    private DimensionIndexTree indexTree;
    private Long systemId;
    private String number;
    private Long parentTemplateId;
    private BillStatus processStatus;
    private ReportStatus reportStatus;
    private Long exchangeRateTableId;
    private Date exchangeRateDate;
    private Long auditErId;
    private ReportPlanType reportPlanType;
    private Long informantErId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ReportTemplate getTemplate() {
        return template;
    }

    public void setTemplate(ReportTemplate template) {
        this.template = template;
    }

    public List<ReportData> getReportDataList() {
        return reportDataList;
    }

    /** 换数据时索引树重建 */
    public void setReportDataList(List<ReportData> reportDataList) {
        this.reportDataList = reportDataList;
        // Clearing the tree here makes the next getIndexTree call build from the new list instead
        // of returning the tree of the old data.
        this.indexTree = null;
    }

    /** 本报表的全部期间成员 */
    public List<PeriodMember> getCurrentAllPeriodMembers() {
        return currentAllPeriodMembers;
    }

    public void setCurrentAllPeriodMembers(List<PeriodMember> currentAllPeriodMembers) {
        this.currentAllPeriodMembers = currentAllPeriodMembers;
    }

    /** 没有期间成员时，取（非辅助信息）数据用到的体系期间成员 */
    public void fillCurrentAllPeriodMembersIfAbsent(FundPlanSystem system) {
        // Runs only while the field is null; an empty list that was set explicitly counts as
        // present and is kept.
        if (currentAllPeriodMembers == null) {
            // Auxiliary-info rows are skipped. A row with no period dimension adds null to the
            // set, and no member id matches null. Requires reportDataList to be non-null.
            Set<Object> periodIds = reportDataList.stream().filter(data -> !data.isAuxiliaryInfo())
                    .map(data -> data.getDimValByDimType(DimensionType.PERIOD, null)).collect(Collectors.toSet());
            // The result follows the order of the system's period member list, not the data: data
            // on period ids 5 and 3, with system order 3, 4, 5, yields [3, 5]. The match uses
            // equals, so dimension values must have the same type as member ids, and every kept
            // member must be a PeriodMember or the cast throws ClassCastException.
            currentAllPeriodMembers = system.getMainDimensionByDimType(DimensionType.PERIOD).getAllDimMemberList().stream()
                    .filter(member -> periodIds.contains(member.getId())).map(PeriodMember.class::cast).collect(Collectors.toList());
        }
    }

    /** 报表数据的维度索引树，首次取时按当前报表数据建立 */
    public DimensionIndexTree getIndexTree() {
        // Built from the list current at the first call and then reused until setReportDataList
        // clears it.
        if (indexTree == null) {
            indexTree = DimensionIndexTree.build(reportDataList);
        }
        return indexTree;
    }

    /** 同 {@link #getIndexTree()}：索引按报表数据自身的维度建立，不需要体系的信息 */
    public DimensionIndexTree getIndexTree(FundPlanSystem fundPlanSystem) {
        return getIndexTree();
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** 主表模板（本报表为附表时） */
    public Long getParentTemplateId() {
        return parentTemplateId;
    }

    public void setParentTemplateId(Long parentTemplateId) {
        this.parentTemplateId = parentTemplateId;
    }

    /** 单据状态 */
    public BillStatus getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(BillStatus processStatus) {
        this.processStatus = processStatus;
    }

    /** 计划状态 */
    public ReportStatus getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(ReportStatus reportStatus) {
        this.reportStatus = reportStatus;
    }

    /** 汇率表 */
    public Long getExchangeRateTableId() {
        return exchangeRateTableId;
    }

    public void setExchangeRateTableId(Long exchangeRateTableId) {
        this.exchangeRateTableId = exchangeRateTableId;
    }

    /** 汇率日期 */
    public Date getExchangeRateDate() {
        return exchangeRateDate;
    }

    public void setExchangeRateDate(Date exchangeRateDate) {
        this.exchangeRateDate = exchangeRateDate;
    }

    /** 审核人 */
    public Long getAuditErId() {
        return auditErId;
    }

    public void setAuditErId(Long auditErId) {
        this.auditErId = auditErId;
    }

    /** 编报人 */
    public Long getInformantErId() {
        return informantErId;
    }

    public void setInformantErId(Long informantErId) {
        this.informantErId = informantErId;
    }

    public ReportPlanType getReportPlanType() {
        return reportPlanType;
    }

    public void setReportPlanType(ReportPlanType reportPlanType) {
        this.reportPlanType = reportPlanType;
    }
}

package kd.tmc.fpm.business.domain.model.report;

import java.util.List;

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
    private DimensionIndexTree indexTree;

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
        this.indexTree = null;
    }

    /** 本报表的全部期间成员 */
    public List<PeriodMember> getCurrentAllPeriodMembers() {
        return currentAllPeriodMembers;
    }

    public void setCurrentAllPeriodMembers(List<PeriodMember> currentAllPeriodMembers) {
        this.currentAllPeriodMembers = currentAllPeriodMembers;
    }

    /** 报表数据的维度索引树，首次取时按当前报表数据建立 */
    public DimensionIndexTree getIndexTree() {
        if (indexTree == null) {
            indexTree = DimensionIndexTree.build(reportDataList);
        }
        return indexTree;
    }

    /** 同 {@link #getIndexTree()}：索引按报表数据自身的维度建立，不需要体系的信息 */
    public DimensionIndexTree getIndexTree(FundPlanSystem fundPlanSystem) {
        return getIndexTree();
    }
}

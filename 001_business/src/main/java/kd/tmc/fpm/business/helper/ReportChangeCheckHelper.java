/*
 * Validates plan adjustments by laying the adjusted amounts over the report's data and comparing
 * each plan amount with the locked plus executed amounts. Failing cells are named by their
 * dimension members in a fixed order. All failures are gathered before returning, so callers see
 * every offending cell at once.
 */
package kd.tmc.fpm.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.report.PlanChangeRecord;
import kd.tmc.fpm.business.domain.model.report.PlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.validate.report.ReportChangeSubmitValidator;
import kd.tmc.fpm.business.validate.report.ReportChangeSubmitValidator.ReportCheckData;

/**
 * 计划调整的校验
 */
public class ReportChangeCheckHelper {

    /**
     * 调整后，报表的每条数据的计划金额（调整了的取调整后金额）不得小于其已锁定与已执行金额之和；每个不满足的单元格一条消息
     */
    public static FpmOperateResult<Void> checkAdjustedAvailableAmt(PlanChangeRecord planChangeRecord, PlanChangeReport planChangeReport,
                                                                   Report report, FundPlanSystem fundPlanSystem) {
        // Each adjusted row is wrapped in ReportCheckData and indexed by id; a duplicate id in the
        // adjustment makes toMap throw IllegalStateException.
        Map<Long, ReportData> checkDataMap = planChangeReport.getReportDataList().stream().map(ReportCheckData::new)
                .collect(Collectors.toMap(ReportData::getId, Function.identity()));
        List<String> messageList = new ArrayList<>();
        for (ReportData reportData : report.getReportDataList()) {
            // Rows without an adjustment fall back to the report's own data, so their current plan
            // amount is checked.
            BigDecimal planAmt = checkDataMap.getOrDefault(reportData.getId(), reportData).getPlanAmt();
            // Example: 300 locked plus 200 executed gives 500; an adjusted plan of 450 fails,
            // while 500 passes.
            BigDecimal usedAmt = reportData.getLockAmt().add(reportData.getActAmt());
            if (planAmt.compareTo(usedAmt) < 0) {
                messageList.add(String.format(ResManager.loadKDString("计划调整单【%1$s】中【%2$s】调整后的计划金额%3$s小于已锁定与已执行金额之和%4$s。",
                        "ReportChangeCheckHelper_0", "tmc-fpm-business"), planChangeRecord.getNumber(), getCellName(reportData, fundPlanSystem),
                        planAmt.toPlainString(), usedAmt.toPlainString()));
            }
        }
        // A report with no data returns success with no messages.
        return messageList.isEmpty() ? FpmOperateResult.success() : FpmOperateResult.error(messageList);
    }

    /**
     * 单元格的维度成员名，按 {@link ReportChangeSubmitValidator#getScore} 的维度次序以 "/" 连接；不是体系成员的取值原样显示
     */
    private static String getCellName(ReportData reportData, FundPlanSystem fundPlanSystem) {
        List<TemplateDim> dimList = reportData.getDimList();
        // Sorts the dimension indexes rather than the dimensions, so each index still finds its
        // value in the parallel value list.
        return IntStream.range(0, dimList.size()).boxed()
                .sorted(Comparator.comparingInt((Integer i) -> ReportChangeSubmitValidator.getScore(dimList.get(i))))
                .map(i -> {
                    Object value = reportData.getDimValList().get(i);
                    // Searches every system dimension whose id matches; when no member matches,
                    // the raw value's text is shown, for example "null" for a missing value.
                    return fundPlanSystem.getDimList().stream().filter(dim -> Objects.equals(dim.getId(), dimList.get(i).getDimensionId()))
                            .flatMap(dim -> dim.getAllDimMemberList().stream()).filter(member -> Objects.equals(member.getId(), value))
                            .map(DimMember::getName).findFirst().orElse(String.valueOf(value));
                }).collect(Collectors.joining("/"));
    }
}

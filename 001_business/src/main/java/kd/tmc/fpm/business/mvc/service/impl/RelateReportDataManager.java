/*
 * Starting from changed source report data, finds every report data affected by it, step by step.
 * Affected data are the same-report data whose subject is an ancestor and whose other dimensions
 * are equal, and, in non-detail templates, formula results that use the data as an operand.
 * getRelateReportDataListBySource walks breadth-first and fills relateReportDataMap. reportMap and
 * formulaRefMap cache each report and its formula references by report id, so each is built once
 * per instance. reCalculateRelateDataByDAG then recalculates the reports holding affected data.
 * All maps accumulate across calls on one instance.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.AccountMember;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.business.mvc.service.IRelateReportDataManager;
import kd.tmc.fpm.business.mvc.service.calculate.impl.ReportCalculateServiceImpl;
import kd.tmc.fpm.business.mvc.service.calculate.strategy.CustomFormulaGenerateStrategy;
import kd.tmc.fpm.business.mvc.service.calculate.strategy.SubjectPeriodFormulaGenerateStrategy;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.spread.formula.FormulaOperationValUp;

/**
 * 受源报表数据直接影响的数据：同一报表中其他维度相同的上级科目数据（汇总行），及（非明细报表）经公式引用源数据的数据，逐层传递
 */
public class RelateReportDataManager implements IRelateReportDataManager {

    /**
     * Supplies the FundPlanSystem for a report's system id, both for subject lookup and for
     * calculation.
     */
    private final ControlContext controlContext;
    private final IReportRepository reportRepository = new ReportRepository();
    /**
     * Reports load lazily and stay cached. The data in relateReportDataMap are taken from these
     * cached reports' data lists, and reCalculateRelateDataByDAG calculates these same report
     * instances.
     */
    private final Map<Long, Report> reportMap = new HashMap<>(8);
    /** 报表 id -> 操作数的报表数据 id -> 引用它的公式数据 id */
    private final Map<Long, Map<Long, Set<Long>>> formulaRefMap = new HashMap<>(8);
    /**
     * Keyed by data id in insertion order. Passing the same id again replaces the value but keeps
     * its first position.
     */
    private final Map<Long, ReportData> sourceReportDataMap = new LinkedHashMap<>(16);
    /**
     * Union of the affected data found by every call to getRelateReportDataListBySource on this
     * instance.
     */
    private final Map<Long, ReportData> relateReportDataMap = new LinkedHashMap<>(16);

    public RelateReportDataManager(ControlContext controlContext) {
        this.controlContext = controlContext;
    }

    @Override
    public List<ReportData> getRelateReportDataList() {
        // Returns a copy, so changing the list does not touch the accumulated map.
        return new ArrayList<>(relateReportDataMap.values());
    }

    @Override
    public Set<Long> getAllReportDataIds() {
        return new LinkedHashSet<>(relateReportDataMap.keySet());
    }

    @Override
    public List<ReportData> reCalculateRelateDataByDAG() {
        // Excludes nothing, so every accumulated affected data item is returned.
        return reCalculateRelateDataByDAG(Collections.emptyList());
    }

    /**
     * 重算受影响报表的公式数据，返回（排除给定数据后的）受影响数据
     */
    @Override
    public List<ReportData> reCalculateRelateDataByDAG(List<ReportData> dagExclusiveData) {
        ReportCalculateServiceImpl calculateService = new ReportCalculateServiceImpl();
        // Only reports holding affected data are calculated. A report containing only source data
        // and nothing affected is not recalculated.
        getRelateReports().forEach(report -> calculateService.calculate(controlContext.getSystem(report.getSystemId()), report));
        // Exclusion is by id. For example, affected ids 5, 7 and 9 with excluded [7] return 5 and
        // 9 in discovery order.
        Set<Long> exclusiveIds = dagExclusiveData.stream().map(ReportData::getId).collect(Collectors.toSet());
        return relateReportDataMap.values().stream().filter(reportData -> !exclusiveIds.contains(reportData.getId())).collect(Collectors.toList());
    }

    @Override
    public List<ReportData> getRelateReportDataListBySource(List<ReportData> sourceReportDataList) {
        // Sources are recorded even when none of them affects anything.
        sourceReportDataList.forEach(source -> sourceReportDataMap.put(source.getId(), source));
        Map<Long, ReportData> relateMap = new LinkedHashMap<>(16);
        // Sources start the queue but enter relateMap only if another queued data reaches them.
        List<ReportData> waitList = new ArrayList<>(sourceReportDataList);
        while (!waitList.isEmpty()) {
            // Taking from the front makes the walk breadth-first, so nearer parents and formulas
            // are listed before farther ones.
            ReportData reportData = waitList.remove(0);
            for (ReportData relateReportData : getDirectRelateReportDataList(reportData)) {
                // putIfAbsent lets each data item be queued once. This ends the walk on formula
                // cycles and on ancestors reached from several children.
                if (relateMap.putIfAbsent(relateReportData.getId(), relateReportData) == null) {
                    waitList.add(relateReportData);
                }
            }
        }
        // The accumulated map grows, but the returned list holds only what this call found.
        relateReportDataMap.putAll(relateMap);
        return new ArrayList<>(relateMap.values());
    }

    @Override
    public List<ReportData> getRelateReportDataListBySourceCanDiff(List<ReportData> sourceReportDataList) {
        return getRelateReportDataListBySource(sourceReportDataList);
    }

    @Override
    public List<Report> getRelateReports(List<ReportData> sourceReportDataList) {
        // Loads or reuses the reports of this call's affected data, not of earlier calls.
        return getReports(getRelateReportDataListBySource(sourceReportDataList));
    }

    @Override
    public List<Report> getRelateReports() {
        return getReports(relateReportDataMap.values());
    }

    @Override
    public List<ReportData> getAllReportData() {
        // Sources come first and then affected data. A data item that is both keeps its source
        // position but takes the value from relateReportDataMap.
        Map<Long, ReportData> allMap = new LinkedHashMap<>(sourceReportDataMap);
        allMap.putAll(relateReportDataMap);
        return new ArrayList<>(allMap.values());
    }

    @Override
    public List<ReportData> getSourceReportData() {
        return new ArrayList<>(sourceReportDataMap.values());
    }

    @Override
    public Set<Long> getSourceReportDataIds() {
        return new LinkedHashSet<>(sourceReportDataMap.keySet());
    }

    private List<Report> getReports(Collection<ReportData> reportDataList) {
        // One report per distinct report id, in order of first appearance.
        return reportDataList.stream().map(ReportData::getReportId).distinct().map(this::getReport).collect(Collectors.toList());
    }

    private Report getReport(Long reportId) {
        return reportMap.computeIfAbsent(reportId, reportRepository::loadReport);
    }

    /**
     * 本报表中的上级科目数据与引用它的公式数据
     */
    private List<ReportData> getDirectRelateReportDataList(ReportData reportData) {
        // The report comes from the cache, so its data list is the same one the walk collects
        // from.
        Report report = getReport(reportData.getReportId());
        FundPlanSystem system = controlContext.getSystem(report.getSystemId());
        List<ReportData> relateList = new ArrayList<>(4);
        // The source's subject value, or null when it has no subject dimension.
        Object subjectId = reportData.getDimValByDimType(DimensionType.SUBJECTS, null);
        AccountMember subject = system.getMainDimensionByDimType(DimensionType.SUBJECTS).getDimMemberByDimId(AccountMember.class, (Long) subjectId);
        // All ancestors count, not only the direct parent, so each summary level is reached
        // directly. An unknown subject gives no ancestors.
        Set<Long> parentIds = subject == null ? Collections.emptySet()
                : subject.getAllParentMember().stream().map(DimMember::getId).collect(Collectors.toSet());
        // Ids of formula results that use this data as an operand. Detail templates give an empty
        // map here.
        Set<Long> formulaIds = getFormulaRefMap(report, system).getOrDefault(reportData.getId(), Collections.emptySet());
        for (ReportData other : report.getReportDataList()) {
            // For example, data with subject 1002 (child of 1001), org O and period P affects
            // (1001, O, P) but not (1001, O, P2).
            if (formulaIds.contains(other.getId()) || (parentIds.contains(other.getDimValByDimType(DimensionType.SUBJECTS, null)) && isSameExceptSubject(reportData, other))) {
                relateList.add(other);
            }
        }
        return relateList;
    }

    /**
     * Built once per report id. Later calls reuse the map even if the report's formulas would now
     * differ.
     */
    private Map<Long, Set<Long>> getFormulaRefMap(Report report, FundPlanSystem system) {
        return formulaRefMap.computeIfAbsent(report.getId(), reportId -> {
            Map<Long, Set<Long>> refMap = new HashMap<>(16);
            // Detail templates contribute no formula references, so their data spread only to
            // subject ancestors.
            if (report.getTemplate().getTemplateType() == TemplateType.DETAIL) {
                return refMap;
            }
            // Fills the report's period members, if absent, before either formula strategy runs on
            // it.
            report.fillCurrentAllPeriodMembersIfAbsent(system);
            // Custom formulas and subject-period formulas are merged, so both kinds spread
            // changes.
            List<ReportDataFormula> formulaList = new ArrayList<>(new CustomFormulaGenerateStrategy().generateFormula(report, system));
            formulaList.addAll(new SubjectPeriodFormulaGenerateStrategy().generateFormula(report, system));
            for (ReportDataFormula reportDataFormula : formulaList) {
                // Each operand's name is the referenced report data id. For example, formula data
                // 30 = 10 + 20 adds 10 → {30} and 20 → {30}.
                reportDataFormula.getFormula().getRightValListS().forEach(operand ->
                        refMap.computeIfAbsent((Long) ((FormulaOperationValUp<?>) operand).getName(), key -> new HashSet<>(4)).add(reportDataFormula.getReportDataId()));
            }
            return refMap;
        });
    }

    /**
     * The two data need the same number of dimensions. Every non-subject dimension value of
     * reportData must equal other's value for that dimension type, looked up by type, so dimension
     * order in other does not matter and two nulls count as equal.
     */
    private static boolean isSameExceptSubject(ReportData reportData, ReportData other) {
        return reportData.getDimList().size() == other.getDimList().size()
                && IntStream.range(0, reportData.getDimList().size()).allMatch(i -> reportData.getDimList().get(i).getDimType() == DimensionType.SUBJECTS
                || Objects.equals(reportData.getDimValList().get(i), other.getDimValByDimType(reportData.getDimList().get(i).getDimType(), null)));
    }
}

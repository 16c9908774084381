/*
 * Generates formulas that make a cell take its value from a cell of a linked subject in the
 * previous period. Subjects that have both a period direction and an associated account are mapped
 * from the associated account's id to their own id. Each cell whose subject is such an associated
 * account gets, as its formula, the id of the cell with the mapped subject in the preceding
 * period, with periods ordered by start date. The cell is found through the report's index tree,
 * falling back to a list scan if the lookup throws. An optional predicate narrows which cells are
 * considered.
 */
package kd.tmc.fpm.business.mvc.service.calculate.strategy;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.AccountMember;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.domain.model.index.DimensionIndexTree;
import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.helper.FormulaHelper;
import kd.tmc.fpm.business.mvc.service.calculate.FormulaGenerateStrategy;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.utils.DimensionInfoHelper;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * <p>类描述：存在科目关联取数的公式生成策略</p>
 */
public class SubjectPeriodFormulaGenerateStrategy implements FormulaGenerateStrategy {

    private final static Log LOGGER = LogFactory.getLog(SubjectPeriodFormulaGenerateStrategy.class);

    /**
     * Filters the cells that may receive a formula; the no-argument constructor accepts every
     * cell.
     */
    private Predicate<ReportData> dataPredicate;

    public SubjectPeriodFormulaGenerateStrategy() {
        this.dataPredicate = rd -> true;
    }

    public SubjectPeriodFormulaGenerateStrategy(Predicate<ReportData> predicate) {
        this.dataPredicate = predicate;
    }

    @Override
    public List<ReportDataFormula> generateFormula(Report report, FundPlanSystem fundPlanSystem) {
        Dimension subjectDim = fundPlanSystem.getMainDimensionByDimType(DimensionType.SUBJECTS);
        List<DimMember> memberList = subjectDim.getAllDimMemberList();
        // Every subject member is cast to AccountMember. If two subjects share an associated
        // account, the first one met is kept. Example: if subject 20 has associated account 10,
        // the map holds 10 → 20.
        Map<Long, Long> beginEndPeriodMap = memberList.stream()
                .map(AccountMember.class::cast)
                .filter(accountMember -> Objects.nonNull(accountMember.getPeriodDirection())
                        && Objects.nonNull(accountMember.getAssociateAccount()))
                .collect(Collectors.toMap(accountMember -> accountMember.getAssociateAccount().getId(), DimMember::getId, (k1, k2) -> k1));
        // With no linked subjects there is nothing to generate, so the report is not scanned.
        if (MapUtils.isEmpty(beginEndPeriodMap)) {
            return Lists.newArrayListWithCapacity(0);
        }
        List<PeriodMember> sortedPeriodList = report.getCurrentAllPeriodMembers()
                .stream()
                .sorted(Comparator.comparing(PeriodMember::getStartDate))
                .collect(Collectors.toList());
        // Maps each period id to the id of the period before it, and the earliest period to 0L.
        // Example: periods A and B sorted by start date give A → 0 and B → A. A repeated period id
        // would make toMap throw.
        Map<Long, Long> previousPeriodMap = IntStream.range(0, sortedPeriodList.size())
                .boxed()
                .collect(Collectors.toMap(i -> sortedPeriodList.get(i).getId(), i -> i > 0 ? sortedPeriodList.get(i - 1).getId() : 0L));

        DimensionIndexTree indexTree = report.getIndexTree(fundPlanSystem);

        List<ReportData> reportDataList = report.getReportDataList();
        List<ReportDataFormula> result = new ArrayList<>(reportDataList.size());
        for (ReportData reportData : reportDataList) {
            if (reportData.isAuxiliaryInfo()) {
                continue;
            }
            if (!dataPredicate.test(reportData)) {
                continue;
            }
            Object accountId = reportData.getDimValByDimType(DimensionType.SUBJECTS, null);
            // Only cells whose subject is the associated account of some linked subject continue.
            // Example: with map 10 → 20, a cell under subject 10 qualifies.
            if (Objects.isNull(accountId) || !beginEndPeriodMap.containsKey((Long) accountId)) {
                continue;
            }
            ReportData lastPeriodReportData = findLastPeriodReportData(indexTree, reportData, reportDataList, beginEndPeriodMap, previousPeriodMap);
            if (Objects.isNull(lastPeriodReportData)) {
                continue;
            }
            // The formula is just the previous-period cell's id, so this cell mirrors that value.
            // Example: a cell under subject 10 in period B gets the id of the cell under subject
            // 20 in period A.
            Formula formula = FormulaHelper.getFormula(lastPeriodReportData.getId().toString(), reportData);
            ReportDataFormula reportDataFormula = new ReportDataFormula();
            reportDataFormula.setReportDataId(reportData.getId());
            reportDataFormula.setFormula(formula);
            result.add(reportDataFormula);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private ReportData findLastPeriodReportData(DimensionIndexTree indexTree, ReportData reportData, List<ReportData> reportDataList,
                                                Map<Long, Long> beginEndPeriodMap, Map<Long, Long> previousPeriodMap) {
        List<TemplateDim> dimList = reportData.getDimList();
        List<Object> dimValList = reportData.getDimValList();
        TemplateDim subjectDim = dimList.stream()
                .filter(item -> item.getDimType() == DimensionType.SUBJECTS).findFirst().get();
        DimensionInfoBean dimensionInfoBean = DimensionInfoHelper.getDimensionInfoBean(reportData);
        // The subject value is read from the template dimension list by position, then swapped in
        // the lookup bean for the mapped subject.
        int accountIndex = dimList.indexOf(subjectDim);
        Long subjectMemberId = (Long) dimValList.get(accountIndex);
        DimensionInfoHelper.replaceDimValue(dimensionInfoBean, subjectDim.getDimensionId(), beginEndPeriodMap.get(subjectMemberId));
        //期间替换成前一期间
        TemplateDim periodDim = dimList.stream()
                .filter(item -> item.getDimType() == DimensionType.PERIOD).findFirst().get();
        int periodIndex = dimList.indexOf(periodDim);
        Long periodMemberId = (Long) dimValList.get(periodIndex);
        Long previousPeriodMemberId = previousPeriodMap.get(periodMemberId);
        // Only a period found in the map with a non-empty previous id is looked up; otherwise null
        // is returned and the caller skips the cell.
        if (previousPeriodMap.containsKey(periodMemberId) && EmptyUtil.isNoEmpty(previousPeriodMemberId)) {
            // The period slot is found by dimension id in the bean's own list rather than by
            // periodIndex, which indexes the template dimension list.
            int dimPeriodIndex = dimensionInfoBean.getDimensionIdList().indexOf(periodDim.getDimensionId());
            dimensionInfoBean.getMemberIdList().set(dimPeriodIndex, previousPeriodMemberId);
            ReportData result = null;
            try {
                TreeNode treeNode = indexTree.find(dimensionInfoBean);
                if (treeNode != null) {
                    List<Object> dataList = treeNode.getDataList();
                    if (CollectionUtils.isNotEmpty(dataList)) {
                        // If the node holds several data entries, only the first is used.
                        result = (ReportData) dataList.get(0);
                    }
                } else {
                    LOGGER.warn("ReportService findLastPeriodReportData tree node is null, reportData:{},dimId:{},targetDimValList:{}",
                            reportData.getId(), dimensionInfoBean.getDimensionIdList(), dimensionInfoBean.getMemberIdList());
                }
            } catch (Exception e) {
                LOGGER.warn("reportData:{},dimId:{},targetDimValList:{}", reportData.getId(),
                        dimensionInfoBean.getDimensionIdList(), dimensionInfoBean.getMemberIdList(), e);
                // Fallback scan: takes the first cell with the same number of dimension values
                // whose values include all target member ids, ignoring order.
                result = reportDataList.stream()
                        .filter(item -> item.getDimValList().size() == dimensionInfoBean.getDimensionIdList().size())
                        .filter(item -> new HashSet<>(item.getDimValList()).containsAll(dimensionInfoBean.getMemberIdList()))
                        .findFirst().orElse(null);
            }
            return result;
        }
        return null;
    }

}

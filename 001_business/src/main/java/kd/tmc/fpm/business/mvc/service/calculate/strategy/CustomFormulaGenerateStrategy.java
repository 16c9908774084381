/*
 * Builds spreadsheet-style formulas for report cells whose subject is set to formula input in the
 * report template. For each non-auxiliary cell, every bracketed subject id in the template formula
 * is resolved through the report's dimension index tree to the data at the same coordinates under
 * that subject, and the reference is replaced by the sum of those data ids. FormulaHelper turns
 * the rewritten text into a Formula, which is paired with the cell id. A reference that resolves
 * to no data drops the whole cell.
 */
package kd.tmc.fpm.business.mvc.service.calculate.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportInputType;
import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.index.DimensionIndexTree;
import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateAccountSetting;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.helper.FormulaHelper;
import kd.tmc.fpm.business.mvc.service.calculate.FormulaGenerateStrategy;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.utils.DimensionInfoHelper;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>类描述：自定义公式生成策略</p>
 */
public class CustomFormulaGenerateStrategy implements FormulaGenerateStrategy {

    private final static Log LOGGER = LogFactory.getLog(CustomFormulaGenerateStrategy.class);

    @Override
    public List<ReportDataFormula> generateFormula(Report report, FundPlanSystem fundPlanSystem) {
        ReportTemplate template = report.getTemplate();
        // Null settings are skipped, and only settings of FORMULA input type take part.
        List<TemplateAccountSetting> formulaAcctSettings = template.getAccountSettings().stream().filter(Objects::nonNull).
                filter(item -> ReportInputType.FORMULA == item.getInputType()).collect(Collectors.toList());
        // toMap has no merge function, so two formula settings with the same account member id
        // throw IllegalStateException.
        Map<Long, TemplateAccountSetting> accountSettingMap = formulaAcctSettings.stream().collect(Collectors.toMap(TemplateAccountSetting::getAccountMemId, Function.identity()));
        Set<Long> formulaAccountMemIds = accountSettingMap.keySet();

        DimensionIndexTree indexTree = report.getIndexTree();

        List<ReportData> reportDataList = report.getReportDataList();
        List<ReportDataFormula> result = new ArrayList<>(reportDataList.size());
        for (ReportData reportData : reportDataList) {
            if (reportData.isAuxiliaryInfo()) {
                continue;
            }
            // A cell without a subject value, or whose subject has no formula setting, gets no
            // formula.
            Object accountId = reportData.getDimValByDimType(DimensionType.SUBJECTS, null);
            if (Objects.isNull(accountId) || !formulaAccountMemIds.contains((Long) accountId)) {
                continue;
            }
            String formulaStr = accountSettingMap.get((Long) accountId).getFormula();
            if (StringUtils.isEmpty(formulaStr)) {
                continue;
            }

            // An empty result means a referenced subject had no matching data, so this cell is
            // skipped.
            String excelFunc = convertToExcelFunc(indexTree,formulaStr, reportData, reportDataList);
            if (StringUtils.isEmpty(excelFunc)) {
                continue;
            }
            Formula formula = FormulaHelper.getFormula(excelFunc, reportData);
            ReportDataFormula reportDataFormula = new ReportDataFormula();
            reportDataFormula.setReportDataId(reportData.getId());
            reportDataFormula.setFormula(formula);
            result.add(reportDataFormula);
        }
        return result;
    }

    private String convertToExcelFunc(DimensionIndexTree indexTree,String formula, ReportData reportData, List<ReportData> reportDataList) {
        // Parentheses are stripped and the text is split on '+', '|' and '-' so that each term can
        // be tested alone, while the unstripped formula is what gets rewritten. For example,
        // "([101]+[102])-[103]" yields the terms "[101]", "[102]" and "[103]".
        String[] formulaItemArr = formula.replaceAll("\\(", "").replaceAll("\\)", "").split("[+|\\-]");
        for (String formulaItem : formulaItemArr) {
            // Only a term that is exactly digits inside brackets counts as a subject reference.
            // Constants, and terms joined by operators other than those split on (such as
            // "[1]*[2]"), stay as written.
            if (!formulaItem.matches("^(\\[)[0-9]+(])$")) {
                continue;
            }
            Long subjectId = Long.valueOf(formulaItem.replace("[", "").replace("]", ""));
            DimensionInfoBean dimensionInfoBean = getDimensionInfoBean(reportData, subjectId);
            List<ReportData> result = Lists.newArrayList();
            // A lookup that throws is logged and treated like a lookup that found nothing.
            try {
                 result = findAcctReportData(indexTree, reportData, dimensionInfoBean);
            } catch (Exception e) {
                LOGGER.warn("reportData:{}，childSubjectId:{}",reportData.getId(), subjectId,e);
            }

            // One unresolved reference blanks the whole formula and ends the loop, so
            // generateFormula skips the cell.
            if (CollectionUtils.isEmpty(result)) {
                formula = "";
                break;
            }
            StringBuilder ids = new StringBuilder();
            for (ReportData data : result) {
                ids.append(data.getId().toString()).append("+");
            }
            // Removes the trailing '+'; the list is not empty here, so there is always one to
            // remove.
            ids.deleteCharAt(ids.length() - 1);
            // Example: if [101] resolves to data ids 7 and 8, "([101]+[102])-[103]" becomes
            // "((7+8)+[102])-[103]".
            formula = formula.replace(formulaItem, String.format("(%s)", ids));
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("convertToExcelFunc formula:{}", formula);
        }
        return formula;
    }

    @SuppressWarnings("unchecked")
    private List<ReportData> findAcctReportData(DimensionIndexTree indexTree,ReportData reportData, DimensionInfoBean dimensionInfoBean) {
        List<ReportData> result = Lists.newArrayList();
        // The search uses the cell's own coordinates with only the subject swapped; a missing node
        // is logged and gives an empty list.
        TreeNode treeNode = indexTree.find(dimensionInfoBean);
        if (treeNode != null) {
            List<Object> dataList = treeNode.getDataList();
            if (CollectionUtils.isNotEmpty(dataList)) {
                // 注意这里的变量类型
                result = dataList.stream().map(item -> (ReportData) item).collect(Collectors.toList());
            }
        } else {
            LOGGER.warn("ReportService findAcctReportData tree node is null, reportData:{},dimId:{},targetDimValList:{}",
                    reportData.getId(), dimensionInfoBean.getDimensionIdList(), dimensionInfoBean.getMemberIdList());
        }

        return result;
    }

    private DimensionInfoBean getDimensionInfoBean(ReportData reportData, Long childAcctMemId) {
        List<TemplateDim> dimList = reportData.getDimList();
        // Requires a subject dimension in the cell's dimension list; get() throws
        // NoSuchElementException otherwise.
        TemplateDim templateDim = dimList.stream().filter(item -> item.getDimType() == DimensionType.SUBJECTS).findFirst().get();
        // 原始的维值列表
        DimensionInfoBean dimensionInfoBean = DimensionInfoHelper.getDimensionInfoBean(reportData);
        // 将科目维度的维值替换为传入的科目
        DimensionInfoHelper.replaceDimValue(dimensionInfoBean, templateDim.getDimensionId(), childAcctMemId);
        return dimensionInfoBean;
    }
}

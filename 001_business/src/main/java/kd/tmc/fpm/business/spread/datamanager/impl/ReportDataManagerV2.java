/*
 * Holds a report's current calc model and a tree-node formula manager, and applies grid edits.
 * Each edit is written through the calc model and the index-tree node of the edited row is
 * collected; the formula manager then recalculates from those nodes, and the calc model's
 * refreshed cells are kept for getNeedUpdateValList. updateFormulaManager must run after
 * setCurrCalcModel and before the first edit, since updateCellData uses the manager it builds. The
 * system is fixed at construction; the calc model and the formula manager can be replaced later.
 */
package kd.tmc.fpm.business.spread.datamanager.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.fpm.business.cache.data.CellDataSource;
import kd.tmc.fpm.business.domain.formula.ReportFormulaManager;
import kd.tmc.fpm.business.domain.formula.ReportTreeNodeFormulaManager;
import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportCalcModel;
import kd.tmc.fpm.business.mvc.service.calculate.strategy.CustomFormulaGenerateStrategy;
import kd.tmc.fpm.business.mvc.service.calculate.strategy.SubjectPeriodFormulaGenerateStrategy;
import kd.tmc.fpm.business.spread.datamanager.CellDataUpdateInfo;
import kd.tmc.fpm.business.spread.datamanager.IReportDataManagerV2;
import kd.tmc.fpm.business.spread.datamanager.ReportDataReceiver;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.utils.DimensionInfoHelper;
import kd.tmc.fpm.spread.widget.core.Cell;

/** 报表数据管理：当前计算模型的单元格与报表公式 */
public class ReportDataManagerV2 implements IReportDataManagerV2 {
    private final FundPlanSystem system;
    private ReportCalcModel currCalcModel;
    private ReportTreeNodeFormulaManager formulaManager;
    /**
     * Starts empty, so getNeedUpdateValList returns an empty list before any edit; each
     * updateCellData replaces it rather than appending.
     */
    private List<Cell> needUpdateValList = new ArrayList<>();

    public ReportDataManagerV2(FundPlanSystem system) {
        this.system = system;
    }

    @Override
    public void reverseDataToReportDataReceiver(CellDataSource dataSource, ReportDataReceiver receiver) {
        // Every cell of the data source goes through the calc model with the given receiver, not
        // the model's own receiver as in updateCellData.
        dataSource.getCellList().forEach(cell -> currCalcModel.setValue(receiver, cell.getRow(), cell.getCol(), cell.getValue()));
    }

    /**
     * 表格按返回的单元格自行更新，dataSource 不用
     */
    @Override
    public void updateCellData(List<CellDataUpdateInfo> updateInfoList, CellDataSource dataSource) {
        Report report = currCalcModel.getReport();
        // One node lookup per edit, in edit order, so two edits in one row look up that row's
        // dimension combination twice.
        List<TreeNode> changedNodes = new ArrayList<>(updateInfoList.size());
        for (CellDataUpdateInfo updateInfo : updateInfoList) {
            currCalcModel.setValue(currCalcModel.getReceiver(), updateInfo.getRow(), updateInfo.getCol(), updateInfo.getValue());
            // The node is found from the full dimension combination of the edited row's report
            // data, so each edit's row index must be valid for getRowDataList.
            changedNodes.add(report.getIndexTree().find(DimensionInfoHelper.getDimensionInfoBean(currCalcModel.getRowDataList().get(updateInfo.getRow()))));
        }
        // All values of the batch are written before the single recalculation, so the formulas see
        // every edit together.
        formulaManager.updateData(changedNodes);
        needUpdateValList = currCalcModel.refreshCells();
    }

    @Override
    public List<Cell> getNeedUpdateValList() {
        return needUpdateValList;
    }

    @Override
    public FundPlanSystem getSystem() {
        return system;
    }

    @Override
    public Long getReportId() {
        return currCalcModel.getReport().getId();
    }

    @Override
    public void setCurrCalcModel(ReportCalcModel calcModel) {
        this.currCalcModel = calcModel;
    }

    @Override
    public ReportCalcModel getCurrCalcModel() {
        return currCalcModel;
    }

    /**
     * 公式同报表计算：自定义公式与科目期间取数
     */
    @Override
    public void updateFormulaManager() {
        Report report = currCalcModel.getReport();
        // The custom strategy streams first, so on a duplicate report data id the merge keeps the
        // subject-period formula.
        Map<Long, Formula> formulaMap = Stream.of(new CustomFormulaGenerateStrategy(), new SubjectPeriodFormulaGenerateStrategy())
                .flatMap(strategy -> strategy.generateFormula(report, system).stream())
                .collect(Collectors.toMap(ReportDataFormula::getReportDataId, ReportDataFormula::getFormula, (a, b) -> b));
        // The formulas are turned into per-node formulas and the manager is rebuilt from scratch,
        // replacing any earlier one.
        formulaManager = new ReportTreeNodeFormulaManager(new ArrayList<>(ReportFormulaManager.toNodeFormulas(report, formulaMap).values()));
    }
}

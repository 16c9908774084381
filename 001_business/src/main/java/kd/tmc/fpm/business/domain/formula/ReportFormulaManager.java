/*
 * Recalculates report formulas by turning formulas keyed by report data id into formulas over
 * dimension index tree nodes. toNodeFormulas resolves each data id to its node through the
 * report's index tree and caches the lookups. toNodeFormula rewrites one formula operand by
 * operand and uses sameNodeGroupEnd to fold "(a+a)" groups of one node into a single operand.
 * updateAllData hands the result to ReportTreeNodeFormulaManager, marking every target node as
 * changed. Formulas that cannot be fully resolved are logged and dropped.
 */
package kd.tmc.fpm.business.domain.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fpm.business.domain.model.index.DimensionIndexTree;
import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.spread.formula.FormulaOperationValUp;
import kd.tmc.fpm.business.spread.formula.FormulaOperatorSymbol;
import kd.tmc.fpm.business.spread.formula.FormulaOperatorSymbol.OpSymbol;
import kd.tmc.fpm.business.spread.formula.IFormulaOperator;
import kd.tmc.fpm.business.utils.DimensionInfoHelper;

/** 报表公式重算：把按报表数据 id 写的公式换成索引树节点，按依赖顺序重算全部公式数据 */
public class ReportFormulaManager {
    private static final Log LOGGER = LogFactory.getLog(ReportFormulaManager.class);

    /**
     * 重算报表中全部公式数据（公式见 {@link #toNodeFormulas}），结果直接写入报表数据。
     */
    public static void updateAllData(Report report, Map<Long, Formula> formulaByReportDataId) {
        // Resolving first means a formula that cannot be resolved is dropped before any
        // recalculation starts.
        Map<TreeNode, Formula> formulaByNode = toNodeFormulas(report, formulaByReportDataId);
        // If no formula could be resolved there is nothing to recalculate, and the manager is
        // never built.
        if (formulaByNode.isEmpty()) {
            return;
        }
        ReportTreeNodeFormulaManager manager = new ReportTreeNodeFormulaManager(new ArrayList<>(formulaByNode.values()));
        // Every target node is passed as updated, so all formulas are recalculated, not only those
        // reached from a single change.
        manager.updateData(new ArrayList<>(formulaByNode.keySet()));
    }

    /**
     * 把按报表数据 id 写的公式换成索引树节点的公式（按目标节点）。目标或某个操作数不是本报表数据（或不在索引树中）的公式跳过；
     * 同一节点有多个公式时取第一个。
     */
    public static Map<TreeNode, Formula> toNodeFormulas(Report report, Map<Long, Formula> formulaByReportDataId) {
        Map<TreeNode, Formula> formulaByNode = new LinkedHashMap<>();
        DimensionIndexTree indexTree = report.getIndexTree();
        // Duplicate data ids keep the first row, so toMap does not throw on them.
        Map<Long, ReportData> dataById = report.getReportDataList().stream()
            .collect(Collectors.toMap(ReportData::getId, Function.identity(), (a, b) -> a));
        Map<Long, TreeNode> nodeById = new HashMap<>(dataById.size());
        // computeIfAbsent does not store a null result, so an id with no row or no tree node is
        // looked up again every time it appears.
        Function<Long, TreeNode> nodeOf = id -> nodeById.computeIfAbsent(id, key -> {
            ReportData data = dataById.get(key);
            return data == null ? null : indexTree.find(DimensionInfoHelper.getDimensionInfoBean(data));
        });

        for (Map.Entry<Long, Formula> entry : formulaByReportDataId.entrySet()) {
            TreeNode target = nodeOf.apply(entry.getKey());
            // A target outside the report skips the formula without converting its operands.
            Formula nodeFormula = target == null ? null : toNodeFormula(entry.getValue(), target, nodeOf);
            if (nodeFormula == null) {
                LOGGER.warn("ReportFormulaManager skip formula of reportData:{}, formula:{}", entry.getKey(), entry.getValue());
                continue;
            }
            // putIfAbsent keeps the first formula met for a node, in the iteration order of
            // formulaByReportDataId. A later formula from another data id of the same node is
            // dropped.
            formulaByNode.putIfAbsent(target, nodeFormula);
        }
        return formulaByNode;
    }

    /**
     * 按原顺序换成节点操作数；有操作数找不到节点时返回 null。节点的值是其全部数据之和，所以只由同一节点的几个 id
     * 用 + 连成的括号组（如同一单元格两行数据的 "(7+8)"）只算一次该节点。
     */
    private static Formula toNodeFormula(Formula formula, TreeNode target, Function<Long, TreeNode> nodeOf) {
        List<IFormulaOperator> items = new ArrayList<>(formula.getOperator().size());
        for (IFormulaOperator item : formula.getOperator()) {
            if (item instanceof FormulaOperatorSymbol) {
                items.add(item);
                continue;
            }
            // Operand names are cast to Long, so every operand must be named by a report data id.
            TreeNode node = nodeOf.apply((Long) ((FormulaOperationValUp<?>) item).getName());
            if (node == null) {
                return null;
            }
            items.add(new FormulaOperationValUp<>(node));
        }
        // The target is a node too, so both sides of the new formula are nodes.
        Formula nodeFormula = new Formula(new FormulaOperationValUp<>(target));
        for (int i = 0; i < items.size(); i++) {
            IFormulaOperator item = items.get(i);
            if (item instanceof FormulaOperatorSymbol) {
                nodeFormula.addSymbol((FormulaOperatorSymbol) item);
                // Each symbol is checked as the possible left bracket of a same-node group.
                int groupEnd = sameNodeGroupEnd(items, i);
                if (groupEnd > 0) {
                    // For example, with items "( N + N )" and i=0, "(" is added and
                    // sameNodeGroupEnd returns 4. N is added once and i becomes 3, so the loop's
                    // i++ lands on ")", which is added as a symbol. The result is "(N)".
                    nodeFormula.addOperand((FormulaOperationValUp) items.get(i + 1));
                    i = groupEnd - 1;
                }
            } else {
                nodeFormula.addOperand((FormulaOperationValUp) item);
            }
        }
        return nodeFormula;
    }

    /** items[start] 起为 "(a+a+...+a)"（至少两个同一节点）时返回其右括号的位置，否则返回 -1 */
    private static int sameNodeGroupEnd(List<IFormulaOperator> items, int start) {
        // A group needs a left bracket followed by an operand; anything else is not a group.
        if (symbolOf(items.get(start)) != OpSymbol.LEFT_BRACKET || start + 1 >= items.size()
            || !(items.get(start + 1) instanceof FormulaOperationValUp)) {
            return -1;
        }
        Object node = ((FormulaOperationValUp<?>) items.get(start + 1)).getName();
        int i = start + 2;
        // Nodes are compared by identity, which works because nodeOf hands out one cached instance
        // per id.
        while (i + 1 < items.size() && symbolOf(items.get(i)) == OpSymbol.ADD
            && items.get(i + 1) instanceof FormulaOperationValUp
            && ((FormulaOperationValUp<?>) items.get(i + 1)).getName() == node) {
            i += 2;
        }
        // The test i > start + 2 requires at least one "+ a" after the first operand, so "(a)" is
        // not a group. The group must also close with a right bracket, so "(a+a" at the end, or
        // "(a+a" followed by another operator, returns -1.
        return i > start + 2 && i < items.size() && symbolOf(items.get(i)) == OpSymbol.RIGHT_BRACKET ? i : -1;
    }

    /**
     * Returns null for operands, so they never equal a bracket or ADD.
     */
    private static OpSymbol symbolOf(IFormulaOperator item) {
        return item instanceof FormulaOperatorSymbol ? ((FormulaOperatorSymbol) item).getOpSymbol() : null;
    }
}

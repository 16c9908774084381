/*
 * Tests formula recalculation over report rows and the DAG ordering that drives it. The first test
 * builds five rows, finds their nodes in the report's index tree and registers formulas over those
 * nodes. findEffectData must return the whole linked set, and updateData must recompute targets in
 * dependency order and write the results into the rows. The second test builds a DAGManager
 * directly and checks its topological order and the order in which a visit reports nodes from a
 * start node. formula() builds a Formula from a target and an alternating list of operands and
 * operator symbols.
 */
package kd.tmc.fpm.business.domain.formula;

import static kd.tmc.fpm.business.ReportTestData.plan;
import static kd.tmc.fpm.business.ReportTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.spread.formula.FormulaOperationValUp;
import kd.tmc.fpm.business.spread.formula.FormulaOperatorSymbol;
import kd.tmc.fpm.business.spread.formula.FormulaOperatorSymbol.OpSymbol;
import kd.tmc.fpm.business.spread.formula.impl.DAGEdge;
import kd.tmc.fpm.business.spread.formula.impl.DAGManager;
import kd.tmc.fpm.business.spread.formula.impl.DAGVisit;
import kd.tmc.fpm.business.utils.DimensionInfoHelper;

class ReportTreeNodeFormulaManagerTest {

    @Test
    void findsEffectDataAndRecalculatesDependantsInOrder() {
        // 103 = 101 + 102, 104 = 103 - 105 (105 negative: the script gets "35--4")
        List<ReportData> rows = Arrays.asList(row(1, 101, 11, 10), row(2, 102, 11, 20), row(3, 103, 11, 0),
            row(4, 104, 11, 0), row(5, 105, 11, -4));
        Report report = new Report();
        report.setReportDataList(rows);
        TreeNode[] n = new TreeNode[6];
        for (int i = 1; i <= 5; i++) {
            // n[i] is the node of the row with id i and subject 100+i. Index 0 stays unused so
            // node numbers match row ids.
            n[i] = report.getIndexTree().find(DimensionInfoHelper.getDimensionInfoBean(rows.get(i - 1)));
        }
        ReportTreeNodeFormulaManager manager = new ReportTreeNodeFormulaManager(Arrays.asList(
            formula(n[3], n[1], OpSymbol.ADD, n[2]), formula(n[4], n[3], OpSymbol.SUBTRACT, n[5])));

        // Changing 102 is expected to yield the whole connected set: its sibling operand 101,
        // target 103, then 104 and 104's other operand 105.
        assertEquals(new HashSet<>(Arrays.asList(n[1], n[2], n[3], n[4], n[5])),
            new HashSet<>(manager.findEffectData(Collections.singletonList(n[2]))));

        // With 101 at 15, 103 = 15 + 20 = 35 and then 104 = 35 - (-4) = 39. Only the two formula
        // targets are returned as updated.
        rows.get(0).setPlanAmt(BigDecimal.valueOf(15));
        assertEquals(new HashSet<>(Arrays.asList(n[3], n[4])), new HashSet<>(manager.updateData(n[1])));
        assertEquals(35, plan(rows, 3));
        assertEquals(39, plan(rows, 4));
        // Recalculation writes the plan amount only, and the actual amount of 104 is expected to
        // be zero.
        assertEquals(0, rows.get(3).getActAmt().signum());

        // 104 = 103 / 105 with 105 at zero: the script gives Infinity, the cell gets 0
        rows.get(4).setPlanAmt(BigDecimal.ZERO);
        // This new manager has the single formula 104 = 103 / 105, and 105 was just set to 0.
        ReportTreeNodeFormulaManager divide = new ReportTreeNodeFormulaManager(Collections.singletonList(formula(n[4], n[3], OpSymbol.DIVIDE, n[5])));
        assertEquals(Collections.singleton(n[4]), new HashSet<>(divide.updateData(n[3])));
        // 35 / 0 is Infinity in the script, and the stored plan is expected to be 0.
        assertEquals(0, plan(rows, 4));
    }

    @Test
    void visitsOperandsBeforeTheFormulasUsingThem() {
        // A = B + C, D = A + E; D is registered first
        DAGManager<String> dag = new DAGManager<>();
        // Each edge runs from a formula node to one of its operands: D to A and E, and A to B and
        // C.
        dag.get("D").addEdge(new DAGEdge<>(dag.get("A")));
        dag.get("D").addEdge(new DAGEdge<>(dag.get("E")));
        dag.get("A").addEdge(new DAGEdge<>(dag.get("B")));
        dag.get("A").addEdge(new DAGEdge<>(dag.get("C")));
        List<String> ordered = new ArrayList<>();
        dag.getOrderedList().forEach(node -> ordered.add(node.getVal()));
        // Operands precede their user: B and C come before A, and A and E come before D, even
        // though D was registered first.
        assertEquals(Arrays.asList("B", "C", "A", "E", "D"), ordered);

        List<String> visited = new ArrayList<>();
        DAGVisit<String> visit = new DAGVisit<>(dag);
        visit.addNodeVisitListener(node -> visited.add(node.getVal()));
        // Visiting from B reaches the nodes that depend on it, A then D. B itself is left out by
        // default.
        visit.orderVisitNode(dag.get("B"));
        assertEquals(Arrays.asList("A", "D"), visited);
        visited.clear();
        // The true flag reports the start node first.
        visit.orderVisitNode(dag.get("B"), true);
        assertEquals(Arrays.asList("B", "A", "D"), visited);
    }

    private static Formula formula(TreeNode target, Object... items) {
        Formula formula = new Formula(new FormulaOperationValUp<>(target));
        for (Object item : items) {
            // OpSymbol items become operator symbols. Any other item is cast to TreeNode, so a
            // non-node operand throws ClassCastException.
            if (item instanceof OpSymbol) {
                formula.addSymbol(new FormulaOperatorSymbol((OpSymbol) item));
            } else {
                formula.addOperand(new FormulaOperationValUp<>((TreeNode) item));
            }
        }
        return formula;
    }
}

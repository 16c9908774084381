/*
 * Builds a DAG from report formulas, with an edge from each formula's target node to each of its
 * operand nodes, and answers two questions over it. findEffectData collects the nodes affected by
 * a set of changed nodes and then widens that set through related nodes. updateData recalculates
 * the formula targets reached from changed nodes with a CalcTreeNodeVisitListener. Each query
 * creates a fresh DAGVisit with one listener and replaces the dagVisit field.
 */
package kd.tmc.fpm.business.domain.formula;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.spread.formula.FormulaOperationValUp;
import kd.tmc.fpm.business.spread.formula.IDAGManager;
import kd.tmc.fpm.business.spread.formula.IDAGVisit;
import kd.tmc.fpm.business.spread.formula.IFormulaOperator;
import kd.tmc.fpm.business.spread.formula.impl.DAGEdge;
import kd.tmc.fpm.business.spread.formula.impl.DAGManager;
import kd.tmc.fpm.business.spread.formula.impl.DAGNode;
import kd.tmc.fpm.business.spread.formula.impl.DAGVisit;
import kd.tmc.fpm.common.trace.IFpmTraceSpan;
import kd.tmc.fpm.common.trace.IFpmTracer;

import org.apache.commons.collections.CollectionUtils;

public class ReportTreeNodeFormulaManager implements IReportFormulaManager<TreeNode>  {
    private IDAGManager<TreeNode> dagManager = new DAGManager<>();

    private IDAGVisit<TreeNode> dagVisit;

    private List<Formula> formulaList;
    private Map<TreeNode, Formula> formulaMap;
    public ReportTreeNodeFormulaManager(List<Formula> formulaList) {
        this.formulaList = formulaList;
        // Collectors.toMap throws IllegalStateException if two formulas share a target node. Each
        // left operand's name must be a TreeNode.
        formulaMap = formulaList.stream()
                .collect(Collectors.toMap(f->(TreeNode)f.getLeftValUp().getName(), Function.identity()));
        initDAGManager();
    }

    @Override
    public List<TreeNode> findEffectData(List<TreeNode> sourceDataList) {
        // 收集受影响的数据
        dagVisit = new DAGVisit<>(dagManager);
        CollectTreeNodeVisitListener listener = new CollectTreeNodeVisitListener();
        dagVisit.addNodeVisitListener(listener);

        Set<TreeNode> reCalcValSet = new HashSet<>(16);
        for(TreeNode treeNode : sourceDataList) {
            DAGNode<TreeNode> changeNode = dagManager.get(treeNode);
            // Source nodes are always part of the result, even when they have no node in the
            // graph.
            reCalcValSet.add(treeNode);
            if (changeNode == null) {
                continue;
            }
            dagVisit.orderVisitNode(changeNode);
        }

        reCalcValSet.addAll(listener.getReCalcValSet());
        // A copy of the sources is passed because doFillRelateNode adds to it while walking.
        this.fillRelateNode(reCalcValSet, new HashSet<>(sourceDataList));
        return new ArrayList<>(reCalcValSet);
    }

    private void fillRelateNode(Set<TreeNode> relateNodes, Set<TreeNode> sourceDataSet) {
        // Iterating a sorted copy lets relateNodes grow inside the loop without a
        // concurrent-modification failure.
        List<TreeNode> orderedRelateNodes = getOrderRelateNodeList(relateNodes);
        Map<TreeNode, DAGNode<TreeNode>> vertexMap = dagManager.getVertexMap();
        for(TreeNode treeNode : orderedRelateNodes) {
            DAGNode<TreeNode> treeNodeDAGNode = vertexMap.get(treeNode);
            if(EmptyUtil.isEmpty(treeNodeDAGNode)) {
                continue;
            }
            this.doFillRelateNode(relateNodes, treeNodeDAGNode, sourceDataSet);
        }
    }

    /**
     * Nodes are sorted by their first position in dagManager's ordered list. A node absent from
     * that list sorts as position 0, which ties it with the first ordered node.
     */
    private List<TreeNode> getOrderRelateNodeList(Set<TreeNode> relateNodes) {
        List<DAGNode<TreeNode>> orderedList = dagManager.getOrderedList();
        Map<TreeNode, Integer> orderMap = new HashMap<>(orderedList.size());
        for(int i = 0; i < orderedList.size(); i ++) {
            orderMap.putIfAbsent(orderedList.get(i).getVal(), i);
        }
        return relateNodes.stream().sorted(Comparator.comparing(treeNode -> orderMap.getOrDefault(treeNode, 0)))
            .collect(Collectors.toList());
    }

    /**
     * This adds the node to both sets and then descends into all of its operand nodes, but only
     * when at least one operand is already in sourceDataSet. Because each visited node joins
     * sourceDataSet, later checks can pass for nodes reached earlier.
     */
    private void doFillRelateNode(Set<TreeNode> relateNodes, DAGNode<TreeNode> treeNodeDAGNode,
        Set<TreeNode> sourceDataSet) {
        TreeNode treeNodeDAGNodeVal = treeNodeDAGNode.getVal();
        relateNodes.add(treeNodeDAGNodeVal);
        sourceDataSet.add(treeNodeDAGNodeVal);
        Set<DAGEdge<TreeNode>> edges = treeNodeDAGNode.getEdges();
        if (EmptyUtil.isEmpty(edges)) {
            return;
        }
        // This filter only decides whether to descend; the loop below follows every edge, not just
        // the matching ones.
        List<TreeNode> treeNodeList =
            edges.stream().map(DAGEdge::getDestNode).map(DAGNode::getVal).filter(sourceDataSet::contains)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(treeNodeList)) {
            return;
        }
        for (DAGEdge<TreeNode> edge : edges) {
            DAGNode<TreeNode> destNode = edge.getDestNode();
            doFillRelateNode(relateNodes, destNode, sourceDataSet);
        }
    }

    @Override
    public List<TreeNode> updateData(TreeNode updateVal) {
        // Wraps the single node so that both updateData paths share one implementation.
        List<TreeNode> updateValList = new ArrayList<>(1);
        updateValList.add(updateVal);
        return updateData(updateValList);
    }

    @Override
    public List<TreeNode> updateData(List<TreeNode> updateValList) {
        // 返回按公式重算过的节点
        try(IFpmTraceSpan span = IFpmTracer.getInstance().createSpan("ReportTreeNodeFormulaManager_updateData_method");) {
            span.addTag("ReportTreeNodeFormulaManager_updateData_method_step1");
            dagVisit = new DAGVisit<>(dagManager);
            CalcTreeNodeVisitListener listener = new CalcTreeNodeVisitListener(formulaMap);
            span.addTag("ReportTreeNodeFormulaManager_updateData_method_step2-3");
            dagVisit.addNodeVisitListener(listener);
            span.addTag("ReportTreeNodeFormulaManager_updateData_method_step2");
            for(TreeNode updateVal : updateValList) {
                span.addTag("ReportTreeNodeFormulaManager_updateData_method_step2-1");
                DAGNode<TreeNode> changeNode = dagManager.get(updateVal);
                // Nodes outside the graph are skipped and are not returned.
                if (changeNode == null) {
                    continue;
                }
                span.addTag("ReportTreeNodeFormulaManager_updateData_method_step2-2");
                dagVisit.orderVisitNode(changeNode, true);
            }
            // Unlike findEffectData, only nodes the listener recalculated are returned, so an
            // input appears only if it was itself recomputed.
            return new ArrayList<>(listener.getReCalcValSet());
        }
    }

    private void initDAGManager() {

        // For each formula, one edge is added from the target's DAG node to each right-hand
        // operand's DAG node.
        for (Formula formula : formulaList) {
            FormulaOperationValUp<TreeNode> leftOperation = formula.getLeftValUp();
            List<IFormulaOperator> rightOperationLst = formula.getRightValListS();
            for (IFormulaOperator formulaOperation : rightOperationLst) {
                // Every right-hand entry is cast to a value operand, so getRightValListS must hold
                // only value operands and no operator symbols.
                FormulaOperationValUp<TreeNode> valUp = (FormulaOperationValUp<TreeNode>) formulaOperation;
                dagManager.get(leftOperation.getName())
                    .addEdge(new DAGEdge<>(dagManager.get(valUp.getName())));
            }
        }

        dagVisit = new DAGVisit<>(dagManager);
    }
}

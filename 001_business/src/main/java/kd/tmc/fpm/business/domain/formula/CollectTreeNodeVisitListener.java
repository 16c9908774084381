/*
 * Graph-visit callback that records the tree node held by each visited DAG node. This lets a
 * caller learn which nodes a traversal reached without computing any values.
 */
package kd.tmc.fpm.business.domain.formula;

import java.util.HashSet;
import java.util.Set;

import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.spread.formula.impl.DAGNode;
import kd.tmc.fpm.business.spread.formula.impl.DAGNodeVisitListener;

/** 只收集访问到的节点，不计算 */
public class CollectTreeNodeVisitListener implements DAGNodeVisitListener<TreeNode> {
    /**
     * A set, so a node reached by several paths is kept once.
     */
    private final Set<TreeNode> reCalcValSet = new HashSet<>();

    @Override
    public void visit(DAGNode<TreeNode> node) {
        reCalcValSet.add(node.getVal());
    }

    /**
     * Returns the live set, which keeps growing if visits continue.
     */
    public Set<TreeNode> getReCalcValSet() {
        return reCalcValSet;
    }
}

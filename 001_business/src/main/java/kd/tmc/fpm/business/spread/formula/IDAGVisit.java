package kd.tmc.fpm.business.spread.formula;

import kd.tmc.fpm.business.spread.formula.impl.DAGNode;
import kd.tmc.fpm.business.spread.formula.impl.DAGNodeVisitListener;

/** 按依赖顺序访问变更节点影响到的节点 */
public interface IDAGVisit<T> {

    void addNodeVisitListener(DAGNodeVisitListener<T> listener);

    /** 访问依赖 start 的全部节点（不含 start），操作数先于公式 */
    void orderVisitNode(DAGNode<T> start);

    /** 同上；includeStart 为 true 时 start 也被访问（在其依赖者之前） */
    void orderVisitNode(DAGNode<T> start, boolean includeStart);
}

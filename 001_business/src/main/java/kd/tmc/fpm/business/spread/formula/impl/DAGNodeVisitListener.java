/*
 * Callback given each node that DAGVisit reaches, in dependency order.
 */
package kd.tmc.fpm.business.spread.formula.impl;

/** 节点访问回调 */
public interface DAGNodeVisitListener<T> {
    void visit(DAGNode<T> node);
}

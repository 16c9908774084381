/*
 * A directed edge that stores only its end node; equality and hash use that node's identity, so a
 * node's edge set holds at most one edge per distinct target object.
 */
package kd.tmc.fpm.business.spread.formula.impl;

/** 有向边：公式目标指向一个操作数；同一终点的边视为相同 */
public class DAGEdge<T> {
    private final DAGNode<T> destNode;

    public DAGEdge(DAGNode<T> destNode) {
        this.destNode = destNode;
    }

    public DAGNode<T> getDestNode() {
        return destNode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DAGEdge && ((DAGEdge<?>) o).destNode == destNode;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(destNode);
    }
}

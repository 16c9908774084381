/*
 * A graph node holding its value, its outgoing edges to operands, and reverse links to the nodes
 * whose edges point at it; both sets keep insertion order.
 */
package kd.tmc.fpm.business.spread.formula.impl;

import java.util.LinkedHashSet;
import java.util.Set;

/** 图节点：出边指向操作数，并记下引用它的节点 */
public class DAGNode<T> {
    private final T val;
    private final Set<DAGEdge<T>> edges = new LinkedHashSet<>();
    private final Set<DAGNode<T>> inNodes = new LinkedHashSet<>();

    public DAGNode(T val) {
        this.val = val;
    }

    /** 加一条出边（同一终点只留一条），返回是否新加 */
    public boolean addEdge(DAGEdge<T> edge) {
        boolean added = edges.add(edge);
        // The reverse link is added only for a new edge, so a repeated edge leaves both sets
        // unchanged.
        if (added) {
            edge.getDestNode().inNodes.add(this);
        }
        return added;
    }

    public T getVal() {
        return val;
    }

    /** 出边（目标指向操作数） */
    public Set<DAGEdge<T>> getEdges() {
        return edges;
    }

    /** 有边指向本节点的节点（以本节点为操作数的公式） */
    public Set<DAGNode<T>> getInNodes() {
        return inNodes;
    }
}

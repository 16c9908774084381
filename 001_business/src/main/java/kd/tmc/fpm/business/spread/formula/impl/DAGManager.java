/*
 * Keeps graph nodes keyed by value in insertion order, creating each node on its first get. It
 * produces a dependency order in which every node comes after the nodes its edges point to. The
 * post-order helper is shared with DAGVisit, which limits it to a scope set.
 */
package kd.tmc.fpm.business.spread.formula.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.tmc.fpm.business.spread.formula.IDAGManager;

/** 有向无环图管理：节点按值存放 */
public class DAGManager<T> implements IDAGManager<T> {
    private final Map<T, DAGNode<T>> vertexMap = new LinkedHashMap<>();

    @Override
    public DAGNode<T> get(T val) {
        return vertexMap.computeIfAbsent(val, DAGNode::new);
    }

    @Override
    public Map<T, DAGNode<T>> getVertexMap() {
        return vertexMap;
    }

    @Override
    public List<DAGNode<T>> getOrderedList() {
        List<DAGNode<T>> ordered = new ArrayList<>(vertexMap.size());
        Set<DAGNode<T>> seen = new HashSet<>(vertexMap.size());
        for (DAGNode<T> node : vertexMap.values()) {
            // Example: if C, with edges to A then B, was inserted first, the order is A, B, C, and
            // later visits to A and B add nothing because seen already holds them.
            addAfterOperands(node, seen, ordered, null);
        }
        return ordered;
    }

    /**
     * 深度优先后序：先加 node 的操作数再加 node。scope 不为空时只走其中的节点。
     * seen 在进入时就记下节点，成环时不会无限递归。
     */
    static <T> void addAfterOperands(DAGNode<T> node, Set<DAGNode<T>> seen, List<DAGNode<T>> ordered,
        Set<DAGNode<T>> scope) {
        if (!seen.add(node)) {
            return;
        }
        for (DAGEdge<T> edge : node.getEdges()) {
            DAGNode<T> dest = edge.getDestNode();
            if (scope == null || scope.contains(dest)) {
                addAfterOperands(dest, seen, ordered, scope);
            }
        }
        ordered.add(node);
    }
}

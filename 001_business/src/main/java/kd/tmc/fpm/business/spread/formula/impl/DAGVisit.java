/*
 * Finds every node that depends on a changed node, directly or through others, by walking reverse
 * links breadth-first. It then orders that set so operands come before the formulas that use them,
 * and hands each node to every listener in registration order. The manager passed to the
 * constructor is not kept.
 */
package kd.tmc.fpm.business.spread.formula.impl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.tmc.fpm.business.spread.formula.IDAGManager;
import kd.tmc.fpm.business.spread.formula.IDAGVisit;

/** 从变更节点沿反向边找出受影响的节点，按依赖顺序交给监听器 */
public class DAGVisit<T> implements IDAGVisit<T> {
    private final List<DAGNodeVisitListener<T>> listeners = new ArrayList<>();

    public DAGVisit(IDAGManager<T> manager) {
    }

    @Override
    public void addNodeVisitListener(DAGNodeVisitListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void orderVisitNode(DAGNode<T> start) {
        orderVisitNode(start, false);
    }

    @Override
    public void orderVisitNode(DAGNode<T> start, boolean includeStart) {
        // 受影响的节点：经反向边可达的全部节点
        Set<DAGNode<T>> affected = new LinkedHashSet<>();
        Deque<DAGNode<T>> pending = new ArrayDeque<>();
        pending.add(start);
        while (!pending.isEmpty()) {
            // A node is queued only when it is first added to affected, so cycles through reverse
            // links still end.
            for (DAGNode<T> dependant : pending.poll().getInNodes()) {
                if (affected.add(dependant)) {
                    pending.add(dependant);
                }
            }
        }
        if (includeStart) {
            affected.add(start);
        } else {
            // start lands in affected only through a cycle back to it; it is then removed unless
            // includeStart is set.
            affected.remove(start);
        }
        // 受影响的操作数先于引用它们的公式
        List<DAGNode<T>> ordered = new ArrayList<>(affected.size());
        Set<DAGNode<T>> seen = new HashSet<>(affected.size());
        for (DAGNode<T> node : affected) {
            // Example: with B=A+1 and C=B*2, a change to A gives affected {B, C}, and the
            // post-order limited to that set visits B before C.
            DAGManager.addAfterOperands(node, seen, ordered, affected);
        }
        for (DAGNode<T> node : ordered) {
            for (DAGNodeVisitListener<T> listener : listeners) {
                listener.visit(node);
            }
        }
    }
}

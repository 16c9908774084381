package kd.tmc.fpm.business.spread.formula;

import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.spread.formula.impl.DAGNode;

/** 有向无环图：公式目标指向其操作数 */
public interface IDAGManager<T> {

    /** 取值对应的节点，没有时新建 */
    DAGNode<T> get(T val);

    /** 全部节点，按值 */
    Map<T, DAGNode<T>> getVertexMap();

    /** 全部节点，操作数在引用它的公式之前 */
    List<DAGNode<T>> getOrderedList();
}

/*
 * One node of DimensionIndexTree. Children are keyed by a (dimension id, member id) list, and each
 * node holds the rows whose full combination ends there.
 */
package kd.tmc.fpm.business.domain.model.index.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 维度索引树节点：一个维度成员，挂着维度组合到此为止的报表数据 */
public class TreeNode {
    private final Long dimensionId;
    private final Long memberId;
    /**
     * LinkedHashMap keeps children in insertion order.
     */
    private final Map<List<Long>, TreeNode> children = new LinkedHashMap<>();
    private final List<Object> dataList = new ArrayList<>();

    public TreeNode(Long dimensionId, Long memberId) {
        this.dimensionId = dimensionId;
        this.memberId = memberId;
    }

    /** 取子节点，没有时返回 null */
    public TreeNode getChild(Long dimensionId, Long memberId) {
        // Arrays.asList gives a list whose equality depends on its elements, so a freshly built
        // (1, 2) finds the child stored under (1, 2). Null ids are allowed in the key.
        return children.get(Arrays.asList(dimensionId, memberId));
    }

    /** 取子节点，没有时新建 */
    public TreeNode getOrCreateChild(Long dimensionId, Long memberId) {
        // Creates the node once per pair; later calls return the same instance.
        return children.computeIfAbsent(Arrays.asList(dimensionId, memberId), key -> new TreeNode(dimensionId, memberId));
    }

    /** 挂在本节点的报表数据 */
    public List<Object> getDataList() {
        return dataList;
    }
}

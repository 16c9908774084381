/*
 * Builds and searches a trie over report data, keyed by pairs of dimension id and member id. build
 * passes each non-auxiliary row to add, which walks or creates one level per pair in ascending
 * dimension id order and appends the row at the last node. find walks the same path without
 * creating nodes.
 */
package kd.tmc.fpm.business.domain.model.index;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.utils.DimensionInfoHelper;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 报表数据的维度索引树：从根起按维度 id 升序每层一个维度成员，报表数据挂在其完整维度组合的节点上。
 * 维度的排列顺序不影响查找。
 */
public class DimensionIndexTree {
    private final TreeNode root = new TreeNode(null, null);

    /** 按报表数据建树（辅助信息行不进索引） */
    public static DimensionIndexTree build(List<ReportData> reportDataList) {
        DimensionIndexTree tree = new DimensionIndexTree();
        for (ReportData reportData : reportDataList) {
            if (!reportData.isAuxiliaryInfo()) {
                tree.add(reportData);
            }
        }
        return tree;
    }

    /** 把报表数据挂到其维度组合的节点上 */
    public void add(ReportData reportData) {
        DimensionInfoBean key = DimensionInfoHelper.getDimensionInfoBean(reportData);
        TreeNode node = root;
        for (int i : orderByDimension(key)) {
            // Assumes the dimension id and member id lists are equal in length and aligned by
            // index.
            node = node.getOrCreateChild(key.getDimensionIdList().get(i), key.getMemberIdList().get(i));
        }
        node.getDataList().add(reportData);
    }

    /** 按完整维度组合找节点，没有时返回 null */
    public TreeNode find(DimensionInfoBean key) {
        TreeNode node = root;
        for (int i : orderByDimension(key)) {
            // A pair that is missing at any level ends the search with null, so a partial
            // combination finds nothing.
            node = node.getChild(key.getDimensionIdList().get(i), key.getMemberIdList().get(i));
            if (node == null) {
                return null;
            }
        }
        // An empty key never leaves the root and gets null here, even though add with an empty key
        // would attach rows to the root.
        return node == root ? null : node;
    }

    private static List<Integer> orderByDimension(DimensionInfoBean key) {
        List<Long> dimensionIdList = key.getDimensionIdList();
        // Sorts indexes, not ids: dimension ids [30, 10, 20] give the order [1, 2, 0]. Null ids
        // sort first. Equal ids keep their input order because the sort is stable.
        return IntStream.range(0, dimensionIdList.size()).boxed()
            .sorted(Comparator.comparing(dimensionIdList::get, Comparator.nullsFirst(Comparator.naturalOrder())))
            .collect(Collectors.toCollection(ArrayList::new));
    }
}

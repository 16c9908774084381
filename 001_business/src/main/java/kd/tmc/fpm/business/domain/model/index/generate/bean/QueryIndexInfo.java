/*
 * A search over rows by dimension members. Each value V maps to its own map from dimension id to
 * member K, and findList scans every entry for those that agree with the key on each dimension the
 * key names.
 */
package kd.tmc.fpm.business.domain.model.index.generate.bean;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 按维度成员查找数据的索引：值 -> 维度 id -> 成员
 */
public class QueryIndexInfo<K, V> {
    private final Map<V, Map<Long, K>> dimValMap;

    public QueryIndexInfo(Map<V, Map<Long, K>> dimValMap) {
        this.dimValMap = dimValMap;
    }

    /**
     * 各维度成员都与（部分）维度组合相同的数据，没有时为空列表
     */
    public List<V> findList(DimensionInfoBean key) {
        // Linear scan. A dimension missing from a row reads as null and matches only a null member
        // in the key. An empty key matches every row. For key {10: 5} a row holding {10: 5, 20: 7}
        // matches and a row holding {10: 6} does not.
        return dimValMap.entrySet().stream()
                .filter(entry -> IntStream.range(0, key.getDimensionIdList().size())
                        .allMatch(i -> Objects.equals(entry.getValue().get(key.getDimensionIdList().get(i)), key.getMemberIdList().get(i))))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }
}

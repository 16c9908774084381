/*
 * Builds maps and lists with short static and chained calls, and computes the Cartesian product of
 * dimension member id lists. The class is itself a HashMap. map() returns an empty instance on
 * which kv and list put entries and return the same object, so the calls can be chained.
 */
package kd.tmc.fpm.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;

/**
 * 集合构造
 */
public class CollectionBuildUtil extends HashMap<String, Object> {

    public static CollectionBuildUtil map() {
        return new CollectionBuildUtil();
    }

    /**
     * Unlike map(), this returns an immutable single-entry map rather than a CollectionBuildUtil,
     * so kv cannot be chained on it.
     */
    public static Map<String, Object> map(String k, Object v) {
        return Collections.singletonMap(k, v);
    }

    public CollectionBuildUtil kv(String k, Object v) {
        this.put(k, v);
        return this;
    }

    /**
     * The value stored is the varargs array itself, not a List, so readers get an Object[].
     */
    public CollectionBuildUtil list(String k, Object... list) {
        this.put(k, list);
        return this;
    }

    /**
     * The elements are copied into an ArrayList so the result can grow, which the list from
     * Arrays.asList does not allow.
     */
    public static List<Object> arraylist(Object ... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    /**
     * 维度组合的笛卡尔
     */
    public static List<List<Long>> descartes(List<List<Long>> dimScopeListS) {
        // Cartesian product in dimension order: [[1,2],[3,4]] gives [1,3],[1,4],[2,3],[2,4]. A
        // null or empty input gives an empty list, and so does an empty scope of any dimension.
        List<List<Long>> resultList = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(dimScopeListS)) {
            return resultList;
        }
        // The first dimension seeds one single-element list per member. Each later dimension
        // multiplies the number of combinations by its own size.
        boolean firstRow = true;
        for (List<Long> currDimScopeList : dimScopeListS) {
            // 第一行
            if (firstRow) {
                firstRow = false;
                // The seeds are immutable. Later rounds copy each combination into a new ArrayList
                // before appending, but with only one dimension the result holds these immutable
                // lists.
                resultList = currDimScopeList.stream().map(item -> Collections.singletonList(item)).collect(Collectors.toList());
                continue;
            }
            // 其他行：在已有组合后追加当前维度的每个值
            resultList = resultList.stream()
                    .map(combination -> {
                        return currDimScopeList.stream().map(memberId -> {
                            List<Long> extendedCombination = new ArrayList<>(combination);
                            extendedCombination.add(memberId);
                            return extendedCombination;
                        }).collect(Collectors.toList());
                    })
                    .flatMap(o -> o.stream()).collect(Collectors.toList());
        }
        return resultList;
    }
}

/*
 * Holds dimension ids and member ids as two parallel lists, where position i of one belongs to
 * position i of the other. addDimensionInfo keeps the lists aligned, and copy gives a detached
 * pair. The constructor stores the given lists themselves, so callers share them, and they must
 * allow add and set.
 */
package kd.tmc.fpm.common.bean;

import java.util.ArrayList;
import java.util.List;

/** 维度信息：维度 id 列表与对应的成员 id 列表（一一对应） */
public class DimensionInfoBean {
    private List<Long> dimensionIdList;
    private List<Long> memberIdList;

    public DimensionInfoBean(List<Long> dimensionIdList, List<Long> memberIdList) {
        this.dimensionIdList = dimensionIdList;
        this.memberIdList = memberIdList;
    }

    /** 加入一个维度的成员；维度已在时替换其成员 */
    public void addDimensionInfo(Long dimensionId, Long memberId) {
        // indexOf compares by equals, so a Long id matches by value; replacing keeps the member at
        // the same position as its dimension.
        int index = dimensionIdList.indexOf(dimensionId);
        if (index >= 0) {
            memberIdList.set(index, memberId);
            return;
        }
        dimensionIdList.add(dimensionId);
        memberIdList.add(memberId);
    }

    /** 独立的副本（列表不共用） */
    public DimensionInfoBean copy() {
        return new DimensionInfoBean(new ArrayList<>(dimensionIdList), new ArrayList<>(memberIdList));
    }

    public List<Long> getDimensionIdList() {
        return dimensionIdList;
    }

    public List<Long> getMemberIdList() {
        return memberIdList;
    }
}

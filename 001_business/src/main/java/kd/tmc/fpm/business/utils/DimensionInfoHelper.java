/*
 * Converts a report data row's parallel lists of dimensions and member values into a
 * DimensionInfoBean, and changes one dimension's member in such a bean.
 */
package kd.tmc.fpm.business.utils;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/** 报表数据维度信息工具 */
public class DimensionInfoHelper {

    /** 报表数据的完整维度组合（维度顺序同其维度列表） */
    public static DimensionInfoBean getDimensionInfoBean(ReportData reportData) {
        List<TemplateDim> dimList = reportData.getDimList();
        List<Object> dimValList = reportData.getDimValList();
        List<Long> dimensionIdList = new ArrayList<>(dimList.size());
        List<Long> memberIdList = new ArrayList<>(dimList.size());
        for (int i = 0; i < dimList.size(); i++) {
            dimensionIdList.add(dimList.get(i).getDimensionId());
            // Each value at a dimension's index must be a Long member id or the cast throws, and
            // dimValList needs at least as many entries as dimList.
            memberIdList.add((Long) dimValList.get(i));
        }
        return new DimensionInfoBean(dimensionIdList, memberIdList);
    }

    /** 把某维度的成员换成 newMemberId（维度不在时加上） */
    public static void replaceDimValue(DimensionInfoBean dimensionInfoBean, Long dimensionId, Long newMemberId) {
        dimensionInfoBean.addDimensionInfo(dimensionId, newMemberId);
    }
}

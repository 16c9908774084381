/*
 * Builds a callback that spreads a change in a report data lock amount to the matching rows of
 * every ancestor account.
 */
package kd.tmc.fpm.business.helper;

import java.math.BigDecimal;
import java.util.function.BiConsumer;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.control.ControlAmountCache;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.member.AccountMember;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.index.generate.bean.QueryIndexInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.service.impl.ControlStrategyDelegate;
import kd.tmc.fpm.business.utils.DimensionInfoHelper;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 控制的公用处理
 */
public class ControlHelper {

    /**
     * 上级科目占用金额的更新：报表数据的占用额变动（元）同样计入其各上级科目（其他维度相同）的数据
     */
    public static BiConsumer<ReportData, BigDecimal> getUpperSubjectOccupyAmtConsumer(ControlAmountCache controlAmountCache, ControlStrategy controlStrategy,
                                                                                    QueryIndexInfo<Long, ReportData> queryIndexInfo, ControlStrategyDelegate controlStrategyDelegate) {
        // Each call resolves the subject dimension from the data's own system, so one consumer can
        // serve data from several systems.
        return (reportData, amount) -> {
            Dimension subjectDim = controlStrategyDelegate.getSystem(reportData.getSystemId()).getMainDimensionByDimType(DimensionType.SUBJECTS);
            AccountMember subject = subjectDim.getDimMemberByDimId(AccountMember.class, (Long) reportData.getDimValByDimType(DimensionType.SUBJECTS, null));
            // Walks every ancestor, not only the direct parent: for an account under B, which is
            // under A, the amount is added to the rows for both B and A.
            for (DimMember parent : subject.getAllParentMember()) {
                // Builds a fresh key for each parent from the data's dimensions, replacing only
                // the subject value, so every other dimension must match.
                DimensionInfoBean upperKey = DimensionInfoHelper.getDimensionInfoBean(reportData);
                DimensionInfoHelper.replaceDimValue(upperKey, subjectDim.getId(), parent.getId());
                for (ReportData upperReportData : queryIndexInfo.findList(upperKey)) {
                    // Each upper row converts the amount into its own report unit before it is
                    // added to that row's lock amount.
                    controlAmountCache.updateLockAmount(upperReportData.getId(), upperReportData.getReportActAmount(amount));
                }
            }
        };
    }
}

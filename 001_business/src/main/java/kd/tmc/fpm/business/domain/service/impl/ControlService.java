/*
 * Checks a report data cell's new amount against what is left of its plan, recording the amount in
 * the shared cache before deciding. The method always returns a success wrapper; a breach appears
 * only as an error or warning message inside the result DTO.
 */
package kd.tmc.fpm.business.domain.service.impl;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fpm.business.domain.model.control.ControlAmountCache;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.domain.service.IControlService;
import kd.tmc.fpm.business.mvc.service.dto.ControlParamDTO;
import kd.tmc.fpm.business.mvc.service.dto.ControlParamResultDTO;
import kd.tmc.fpm.business.utils.CommonUtils;

/**
 * 可用余额 = 计划金额 - 占用额 - 执行额 - 其他请求同时写入的金额（报表金额单位）。
 * 本次金额计入额度缓存的占用额，之后校验的金额看到它；超出可用余额时，刚性控制失败，柔性控制预警，没有控制策略时不控制
 */
public class ControlService implements IControlService {

    @Override
    public FpmOperateResult<ControlParamResultDTO> checkByStrategy(ControlParamDTO controlParamDTO) {
        ControlParamResultDTO result = new ControlParamResultDTO();
        ReportData reportData = controlParamDTO.getReportData();
        ControlAmountCache controlAmountCache = controlParamDTO.getControlAmountCache();
        // The report data converts the amount itself, so it and availableAmt are in the same unit
        // when compared.
        BigDecimal amount = reportData.getReportActAmount(controlParamDTO.getRealAmount());
        // Example: plan 1000, locked 300, executed 200 and concurrent hold 100 leave 400
        // available.
        BigDecimal availableAmt = CommonUtils.getValueIfNull(reportData.getPlanAmt())
                .subtract(controlAmountCache.getLockAmount(reportData.getId()))
                .subtract(controlAmountCache.getActAmount(reportData.getId()))
                .subtract(CommonUtils.getValueIfNull(controlParamDTO.getHoldAmount()));
        // Recorded before the strategy decision and even when the check fails, so later checks
        // that share this cache see the amount; availableAmt was computed first and does not
        // include it.
        controlAmountCache.updateLockAmount(reportData.getId(), amount);
        ControlStrategy controlStrategy = controlParamDTO.getControlStrategy();
        // Equal amounts pass: with 400 available, 400 is accepted and 401 is not. Without a
        // strategy, any amount passes.
        if (Objects.isNull(controlStrategy) || amount.compareTo(availableAmt) <= 0) {
            return FpmOperateResult.success(result);
        }
        String message = String.format(ResManager.loadKDString("单据【%1$s】在体系【%2$s】期间【%3$s】的计划可用余额为%4$s，本次占用%5$s，超出可用余额。",
                "ControlService_0", "tmc-fpm-business"), controlParamDTO.getBillBizInfo().getBillNo(), controlParamDTO.getFundPlanSystem().getName(),
                controlParamDTO.getCurrPeriodMember().getName(), availableAmt.stripTrailingZeros().toPlainString(), amount.stripTrailingZeros().toPlainString());
        // Rigid control sends the message to the error list; otherwise it goes to the warnings.
        if (controlStrategy.isRigid()) {
            result.getErrorMessageList().add(message);
        } else {
            result.getWarnMessageList().add(message);
        }
        return FpmOperateResult.success(result);
    }
}

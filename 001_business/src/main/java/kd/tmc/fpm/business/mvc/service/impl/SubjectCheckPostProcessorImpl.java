/*
 * Checks control execution parameters before control runs and stops the operation if any parameter
 * has no plan subject. Delete and release operations skip the check entirely. The first parameter
 * with an empty subject id raises a KDBizException. Its localized message names the bill number,
 * the plan system's name and the business match rule's number, so the user can see which rule
 * failed to map to a subject.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.mvc.service.IControlExecuteParamPostProcessor;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * 校验科目
 */
public class SubjectCheckPostProcessorImpl implements IControlExecuteParamPostProcessor {

    @Override
    public void postProcess(ControlContext controlContext, List<ControlExecuteParam> controlExecuteParamList) {
        //删除和释放时跳过
        if (controlContext.getPlanExecuteOpType().isDelete() || controlContext.getPlanExecuteOpType().isRelease()) {
            return;
        }
        // Only the first offending parameter is reported; an empty list or one where every
        // parameter has a subject passes silently.
        Optional<ControlExecuteParam> first = controlExecuteParamList.stream().filter(controlExecuteParam ->
                EmptyUtil.isEmpty(controlExecuteParam.getSubjectId())).findFirst();
        if (first.isPresent()) {
            ControlExecuteParam controlExecuteParam = first.get();
            BillMatchRule matchRule = controlExecuteParam.getMatchRule();
            // The system is looked up by the parameter's own system id, so the message names the
            // system that parameter belongs to.
            FundPlanSystem system = controlContext.getSystem(controlExecuteParam.getSystemId());
            String errorMsg = String.format(ResManager.loadKDString("单据【%1$s】使用体系【%2$s】业务取数规则【%3$s】匹配不到对应的计划科目"
                    , "SubjectCheckPostProcessorImpl_0", "tmc-fpm-business", new Object[0]), controlExecuteParam.getBillBizInfo().getBillNo(), system.getName(), matchRule.getNumber());
            throw new KDBizException(errorMsg);
        }
    }

    @Override
    public int getOrder() {
        // Fixed order value 5, used by whatever runs the post-processors to place this check among
        // the others.
        return 5;
    }
}

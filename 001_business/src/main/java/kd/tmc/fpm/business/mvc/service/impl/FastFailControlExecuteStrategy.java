/*
 * Decorates another strategy and stops early when the context already holds failed params. In that
 * case it returns an error result whose message, also set as the ControlResult errMsg, joins the
 * distinct non-empty failure causes. Otherwise it defers to the superclass validate.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * 快速失败  存在失败参数时直接返回汇总的错误信息
 *
 */
public class FastFailControlExecuteStrategy extends AbstractDecorationControlExecuteStrategy {


    public FastFailControlExecuteStrategy(AbstractControlExecuteStrategy controlExecuteStrategy) {
        super(controlExecuteStrategy);
    }


    @Override
    public FpmOperateResult<ControlResult> validate() {
        List<ControlExecuteParam> failedControlExecuteParamList = controlContext.getFailedControlExecuteParamList();
        if (EmptyUtil.isEmpty(failedControlExecuteParamList)) {
            // No failures recorded yet, so validation proceeds normally.
            return super.validate();
        }

        // Empty causes are dropped and duplicates collapsed before joining with CRLF; e.g. causes
        // "A", "", "A", "B" give "A\r\nB".
        String errorMsg = failedControlExecuteParamList.stream().map(ControlExecuteParam::getFailedCause).filter(StringUtils::isNotEmpty).distinct().collect(Collectors.joining("\r\n"));
        ControlResult controlResult = new ControlResult();
        controlResult.setErrMsg(errorMsg);
        FpmOperateResult<ControlResult> error = FpmOperateResult.error(errorMsg);
        error.setData(controlResult);
        return error;
    }


}

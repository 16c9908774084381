/*
 * Validates a balance query in two stages. First a MatchValidatorDelegate checks the match results
 * against match-rule dimensions, and a failure is returned as is. After that,
 * fillAddControlExecuteParamIfNeed runs. If no pending params remain, the same result object is
 * turned into a failure whose errMsg joins the distinct failure causes. Otherwise validation
 * passes to the wrapped strategy when one is set.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.Objects;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.match.validate.impl.MatchResultMatchRuleDimValidator;
import kd.tmc.fpm.business.mvc.service.match.validate.impl.MatchValidatorDelegate;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

public class NewMatchInfoBackFillBalanceQueryControlExecuteStrategy extends NewMatchInfoBackFillControlExecuteStrategy {
    public NewMatchInfoBackFillBalanceQueryControlExecuteStrategy(AbstractControlExecuteStrategy controlExecuteStrategy) {
        super(controlExecuteStrategy);
    }

    @Override
    public FpmOperateResult<ControlResult> validate() {
        MatchValidatorDelegate matchValidatorDelegate = new MatchValidatorDelegate(controlContext, matchResultListResult, new MatchResultMatchRuleDimValidator(controlContext));
        matchValidatorDelegate.validate();
        FpmOperateResult<ControlResult> result = matchValidatorDelegate.getControlResult();
        if (!result.isSuccess()) {
            return result;
        }
        fillAddControlExecuteParamIfNeed();
        // An empty pending list means every param has failed, so the query cannot proceed.
        if (EmptyUtil.isEmpty(controlContext.getControlExecuteParamList())) {
            ControlResult controlResult = new ControlResult();
            // Unlike the fast-fail strategy, empty causes are not filtered out, only duplicates;
            // e.g. causes "A", "A", "B" give "A\r\nB".
            controlResult.setErrMsg(controlContext.getFailedControlExecuteParamList().stream().map(ControlExecuteParam::getFailedCause).distinct().collect(Collectors.joining("\r\n")));
            result.setData(controlResult);
            // The validator's result object is reused: its data is replaced and its success flag
            // flipped to false.
            result.setSuccess(false);
            return result;
        }
        if (Objects.nonNull(abstractControlExecuteStrategy)) {
            return abstractControlExecuteStrategy.validate();
        }
        // With no wrapped strategy, the validator's successful result is returned unchanged.
        return result;
    }

}

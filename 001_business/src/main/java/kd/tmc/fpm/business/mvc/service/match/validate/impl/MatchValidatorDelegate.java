/*
 * Checks a match outcome against the control context and stores the verdict for getControlResult.
 * If matching failed, its messages become the errors. Otherwise each execute parameter needs a
 * result with the same rule instance and bill id, judged on the group head when the parameter was
 * merged. Unmatched parameters get a failure cause, go to the context's failed list and leave the
 * active list. The given validators then run on all results, and any messages give an error
 * result.
 */
package kd.tmc.fpm.business.mvc.service.match.validate.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.match.validate.IMatchResultValidator;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * 匹配结果校验：匹配须成功；没有匹配结果的参数（或其合并到的组首没有）记为失败参数，各带原因；再执行给定的校验
 */
public class MatchValidatorDelegate {

    private final ControlContext controlContext;
    private final FpmOperateResult<List<MatchResult>> matchResultListResult;
    private final List<IMatchResultValidator> validatorList;
    /**
     * Null until validate has run, so call validate first.
     */
    private FpmOperateResult<ControlResult> controlResult;

    public MatchValidatorDelegate(ControlContext controlContext, FpmOperateResult<List<MatchResult>> matchResultListResult,
                                  IMatchResultValidator... validators) {
        this.controlContext = controlContext;
        this.matchResultListResult = matchResultListResult;
        this.validatorList = Arrays.asList(validators);
    }

    public void validate() {
        List<String> messageList = new ArrayList<>(4);
        if (!matchResultListResult.isSuccess()) {
            messageList.addAll(matchResultListResult.getMessageList());
        } else {
            List<MatchResult> matchResultList = matchResultListResult.getData();
            Iterator<ControlExecuteParam> iterator = controlContext.getControlExecuteParamList().iterator();
            while (iterator.hasNext()) {
                ControlExecuteParam controlExecuteParam = iterator.next();
                // A merged parameter was matched through its group head, so the head's rule and
                // bill decide whether the parameter matched.
                ControlExecuteParam original = EmptyUtil.isEmpty(controlExecuteParam.getMergeKey()) ? controlExecuteParam
                        : controlContext.getOriginalControlExecuteParam(controlExecuteParam.getMergeKey());
                // Rules are compared by identity with ==, not by equals.
                boolean matched = matchResultList.stream().anyMatch(matchResult -> matchResult.getMatchRule() == original.getMatchRule()
                        && Objects.equals(matchResult.getBillBizInfo().getBillId(), original.getBillBizInfo().getBillId()));
                if (!matched) {
                    controlExecuteParam.setFailedCause(String.format(ResManager.loadKDString("业务单据【%1$s】使用业务取数规则【%2$s】未匹配到资金计划，请检查计划编制情况",
                            "MatchValidatorDelegate_0", "tmc-fpm-business"), controlExecuteParam.getBillBizInfo().getBillNo(), controlExecuteParam.getMatchRule().getNumber()));
                    controlContext.addFailedControlExecuteParam(controlExecuteParam);
                    // Removing through the iterator drops the parameter from the context's active
                    // list during the loop without a concurrent modification error.
                    iterator.remove();
                }
            }
            validatorList.forEach(validator -> messageList.addAll(validator.validate(matchResultList)));
        }
        if (messageList.isEmpty()) {
            controlResult = FpmOperateResult.success(new ControlResult());
            return;
        }
        ControlResult result = new ControlResult();
        result.setErrMsg(String.join("\r\n", messageList));
        // The error result carries the message list and a ControlResult whose text joins the
        // messages with CRLF. Unmatched parameters add no messages, so the result can still be
        // success after some parameters moved to the failed list.
        controlResult = FpmOperateResult.error(messageList);
        controlResult.setData(result);
    }

    public FpmOperateResult<ControlResult> getControlResult() {
        return controlResult;
    }
}

/*
 * Delegates matching to the wrapped service and returns that service's result object as is. Only
 * when the result succeeded and carries data does it hand that same list to the subclass hook, so
 * the hook can adjust entries in place and callers see the changes.
 */
package kd.tmc.fpm.business.mvc.service.match.impl;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.match.IControlMatchService;

/**
 * 匹配服务的装饰：被装饰的服务匹配成功后再处理匹配结果
 */
public abstract class AbstractDecorationControlMatchService implements IControlMatchService {

    private final IControlMatchService controlMatchService;

    protected ControlContext controlContext;

    public AbstractDecorationControlMatchService(IControlMatchService controlMatchService, ControlContext controlContext) {
        this.controlMatchService = controlMatchService;
        this.controlContext = controlContext;
    }

    @Override
    public FpmOperateResult<List<MatchResult>> match(List<MatchParam> matchParamList) {
        FpmOperateResult<List<MatchResult>> result = controlMatchService.match(matchParamList);
        // A failed result or one with null data skips the hook and goes back unchanged.
        if (result.isSuccess() && result.getData() != null) {
            doProcessMatchResults(result.getData());
        }
        return result;
    }

    protected abstract void doProcessMatchResults(List<MatchResult> matchResultList);
}

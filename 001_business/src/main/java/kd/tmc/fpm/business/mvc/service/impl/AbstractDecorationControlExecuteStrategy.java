/*
 * Base for decorators that wrap another strategy and forward all three steps to it. A subclass
 * that overrides a step replaces the forwarding for that step only.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import kd.tmc.fpm.business.domain.model.control.ControlUpdateInfo;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;

/**
 * 控制执行策略的装饰：与被装饰的策略共用上下文与记录处理，默认交给被装饰的策略
 */
public abstract class AbstractDecorationControlExecuteStrategy extends AbstractControlExecuteStrategy {

    protected AbstractControlExecuteStrategy abstractControlExecuteStrategy;

    /**
     * The super constructor builds a delegate from the wrapped context, and the next lines replace
     * it with the wrapped strategy's delegate. Both then share one report cache, one record sort
     * cache and one withholding map.
     */
    public AbstractDecorationControlExecuteStrategy(AbstractControlExecuteStrategy abstractControlExecuteStrategy) {
        super(abstractControlExecuteStrategy.controlContext);
        this.abstractControlExecuteStrategy = abstractControlExecuteStrategy;
        this.controlStrategyDelegate = abstractControlExecuteStrategy.controlStrategyDelegate;
    }

    @Override
    public void beforeDoControl() {
        abstractControlExecuteStrategy.beforeDoControl();
    }

    @Override
    public FpmOperateResult<ControlResult> validate() {
        return abstractControlExecuteStrategy.validate();
    }

    @Override
    public ControlUpdateInfo handleRecord() {
        return abstractControlExecuteStrategy.handleRecord();
    }
}

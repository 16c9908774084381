/*
 * Base decorator for match strategies. Both methods forward unchanged to the wrapped strategy, so
 * a subclass overrides only the step it changes and can call super to reuse the wrapped strategy's
 * output.
 */
package kd.tmc.fpm.business.mvc.service.match.strategy.impl;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.mvc.service.match.strategy.IControlMatchStrategy;

/**
 * 匹配语义的装饰基类：默认交给被装饰的策略
 */
public abstract class AbstractControlMatchStrategy implements IControlMatchStrategy {

    /**
     * Set once at construction and never replaced.
     */
    private final IControlMatchStrategy controlMatchStrategy;

    protected AbstractControlMatchStrategy(IControlMatchStrategy controlMatchStrategy) {
        this.controlMatchStrategy = controlMatchStrategy;
    }

    @Override
    public List<MatchInfo> getMatchInfoList(List<MatchParam> matchParamList) {
        return controlMatchStrategy.getMatchInfoList(matchParamList);
    }

    @Override
    public List<GroupReportData> getGroupReportDataList(List<MatchInfo> matchInfoList) {
        return controlMatchStrategy.getGroupReportDataList(matchInfoList);
    }
}

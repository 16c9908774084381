/*
 * Adds no behaviour of its own and hands the given match strategy to the base service unchanged.
 */
package kd.tmc.fpm.business.mvc.service.match.impl;

import kd.tmc.fpm.business.mvc.service.match.strategy.IControlMatchStrategy;

/**
 * 按给定的匹配语义策略、匹配节点与结果生成器匹配
 */
public class DefaultControlMatchService extends AbstractControlMatchService {

    public DefaultControlMatchService(IControlMatchStrategy controlMatchStrategy) {
        super(controlMatchStrategy);
    }
}

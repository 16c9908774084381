/*
 * Supplies, for one control execute parameter, the detail-dimension values that a control strategy
 * checks against, keyed by template dimension.
 */
package kd.tmc.fpm.business.mvc.service.context;

import java.util.Map;

import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * 控制策略的明细维度控制信息
 */
public interface ControlStrategyDetailControlInfo {

    Map<TemplateDim, Object> getDetailControlInfo(ControlExecuteParam controlExecuteParam);
}

/*
 * Declares a post-processing hook that receives the control context and the list of control
 * execute parameters; getOrder returns 0 unless an implementation overrides it.
 */
package kd.tmc.fpm.business.mvc.service;

import java.util.List;

import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

/**
 * <p>类描述：控制执行参数的后置处理器</p>
 */
public interface IControlExecuteParamPostProcessor {

    void postProcess(ControlContext context, List<ControlExecuteParam> executeParamList);

    /**
     * 默认的顺序值
     */
    default int getOrder() {
        return 0;
    }
}

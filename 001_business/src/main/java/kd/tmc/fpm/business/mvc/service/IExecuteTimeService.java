package kd.tmc.fpm.business.mvc.service;

import kd.bos.dataentity.Tuple;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.model.control.ControlTime;

/**
 * <p>类描述：控制时间配置服务</p>
 */
public interface IExecuteTimeService {

    /**
     * 是否存在控制时间配置
     */
    Tuple<Boolean, ControlTime> hasConfig(Long controlTimeId, String startPeriod, String endPeriod, PlanExecuteOpType opType);

    /**
     * 是否存在控制时间配置
     */
    boolean hasConfig(ControlTime controlTime, String startPeriod, String endPeriod, PlanExecuteOpType opType);
}

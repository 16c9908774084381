package kd.tmc.fpm.business.mvc.service.impl;

/**
 * 计划控制服务：宿主在单据操作时调用
 */
public class ControlBizService {
}

package kd.tmc.fpm.business.mvc.repository;

import java.util.List;

import kd.tmc.fpm.business.domain.model.control.ControlTime;

/**
 * 控制相关数据仓库
 */
public interface IControlRepository {

    /**
     * 加载体系下指定启用状态的执行时机配置
     */
    List<ControlTime> loadControlTime(Long systemId, Boolean enable);
}

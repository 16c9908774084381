/*
 * Contract for reading control timing, match rules, control strategies and control trace data, and
 * for writing execution records together with their amount changes.
 */
package kd.tmc.fpm.business.mvc.repository;

import java.util.Collection;
import java.util.List;

import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.ControlUpdateInfo;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;

/**
 * 控制相关数据仓库
 */
public interface IControlRepository {

    /**
     * 加载体系下指定启用状态的执行时机配置
     */
    List<ControlTime> loadControlTime(Long systemId, Boolean enable);

    /**
     * 适用该单据实体的取数规则
     */
    List<BillMatchRule> loadMatchRule(String entityType);

    /**
     * Loads the control strategies of all given systems in one call.
     */
    List<ControlStrategy> loadControlStrategy(Collection<Long> systemIds);

    /**
     * 控制链在体系下的执行记录，按单据分组
     */
    List<ControlTraceInfo> loadControlTraceInfo(Long controlTraceId, Long systemId);

    /**
     * 单据所在的控制链，没有时为 null
     */
    Long loadControlTraceId(Long billId, String entityType);

    /**
     * Links a bill to a control trace; loadControlTraceId reads this link back.
     */
    void saveControlTraceId(Long billId, String entityType, Long controlTraceId);

    /**
     * Persists execution records only; saveControlUpdateInfo also writes the amount changes.
     */
    void savePlanExecuteRecord(List<PlanExecuteRecord> planExecuteRecordList);

    /**
     * 保存执行记录，并把占用额、执行额的变动写入报表数据
     */
    void saveControlUpdateInfo(ControlUpdateInfo controlUpdateInfo);
}

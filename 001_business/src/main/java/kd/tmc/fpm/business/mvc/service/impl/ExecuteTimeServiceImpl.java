/*
 * Decides whether a bill operation is covered by a fund plan system's execution-timing
 * configuration. Both hasConfig overloads apply the same gates in order: a non-null operator code,
 * a configuration present, and its enable flag. They then route by operation type. Cancel, write
 * and release go to the actual-occupation entries through checkAclConfig, the three pre-occupy
 * types go to the pre-occupation entries through checkPreConfig, and any other type is rejected.
 * Each checker keeps the entries whose bill code matches after trimming, cuts the operator code at
 * its first hyphen, and returns true as soon as one entry's list for that operation contains it.
 * Most rejections are logged at info level with the reason.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.model.control.ControlActTime;
import kd.tmc.fpm.business.domain.model.control.ControlPreTime;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.mvc.repository.IControlRepository;
import kd.tmc.fpm.business.mvc.service.IExecuteTimeService;
import kd.tmc.fpm.business.servicefactory.FpmServiceFactory;
import kd.tmc.fpm.common.utils.FpmSerializeUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 执行时机服务
 */
public class ExecuteTimeServiceImpl implements IExecuteTimeService {

    /**
     * Obtained from the service factory. Only the systemId overload uses it, to load
     * configurations.
     */
    private IControlRepository controlRepository = FpmServiceFactory.getBizService(IControlRepository.class);

    /**
     * Logs under ControlBizService's name, so these messages appear in that logger's category.
     */
    private static Log logger = LogFactory.getLog(ControlBizService.class);

    /**
     * 判断单据是否配置对应的执行时机配置,以及配置是否启用
     *
     * @param operatorCode:操作编码
     * @param billCode:单据编码
     * @param planExecuteOpType:操作类型
     * @return
     */
    @Override
    public Tuple<Boolean, ControlTime> hasConfig(Long systemId, String operatorCode, String billCode, PlanExecuteOpType planExecuteOpType) {
        // A null operator code is rejected before any repository access.
        if (Objects.isNull(operatorCode)) {
            logger.info("操作代码为空");
            return Tuple.create(false, null);
        }
        // Loads the system's configurations with the Boolean.TRUE flag. Only the first one
        // returned is examined below, and any others are ignored.
        List<ControlTime> controlTimes = controlRepository.loadControlTime(systemId, Boolean.TRUE);
        if (CollectionUtils.isEmpty(controlTimes)) {
            logger.info("体系：{}下没有执行时机配置", systemId);
            return Tuple.create(false, null);
        }

        ControlTime controlTime = controlTimes.get(0);
        // A disabled configuration yields false with no config, even when its lists would match.
        if (!controlTime.getEnable()) {
            logger.info("体系:{}下的执行时机为禁用状态", systemId);
            return Tuple.create(false, null);
        }

        boolean checkStatus = false;
        // planExecuteOpType must be non-null, since a switch on a null enum throws
        // NullPointerException.
        switch (planExecuteOpType) {
            case CANCEL:
            case WRITE:
            case RELEASE:
                List<ControlActTime> controlActTimeList = controlTime.getControlActTimeList();
                if (CollectionUtils.isEmpty(controlActTimeList)) {
                    logger.info("体系：{}，单据编号：{}未实占执行时机配置", systemId, billCode);
                    return Tuple.create(false, null);
                }
                // The tuple carries the configuration only on a match; every false result is
                // paired with null.
                checkStatus = checkAclConfig(systemId, controlActTimeList, billCode, operatorCode, planExecuteOpType);
                if (checkStatus) {
                    return Tuple.create(checkStatus, controlTime);
                }
                return Tuple.create(false, null);
            case PRE_OCCUPY_DELETE:
            case PRE_OCCUPY_RELEASE:
            case PRE_OCCUPY_WRITE:
                List<ControlPreTime> controlPreTimeList = controlTime.getControlPreTimeList();
                if (CollectionUtils.isEmpty(controlPreTimeList)) {
                    logger.info("体系：{}，单据编号：{}未预占执行时机配置", systemId, billCode);
                    return Tuple.create(false, null);
                }
                checkStatus = checkPreConfig(systemId, controlPreTimeList, billCode, operatorCode, planExecuteOpType);
                if (checkStatus) {
                    return Tuple.create(checkStatus, controlTime);
                }
                return Tuple.create(false, null);
            // Operation types outside the six listed above never match.
            default:
                return Tuple.create(false, null);
        }
    }

    /**
     * 判断单据是否配置对应的执行时机配置,以及配置是否启用
     *
     * @param controlTime       控制时机
     * @param operatorCode      操作代码
     * @param billCode          单据代码
     * @param planExecuteOpType 执行类型：预占、实占、释放...
     * @return boolean
     */
    @Override
    public boolean hasConfig(ControlTime controlTime, String operatorCode, String billCode, PlanExecuteOpType planExecuteOpType) {
        // Makes the same decision as the systemId overload, for a configuration the caller already
        // holds, and returns only the flag. The system id used in log messages is read from the
        // configuration.
        if (Objects.isNull(operatorCode)) {
            logger.info("操作代码为空");
            return false;
        }
        // Here a missing configuration is detected on the argument itself, where the other
        // overload checks for an empty loaded list.
        if (EmptyUtil.isEmpty(controlTime)) {
            logger.info("没有执行时机配置");
            return false;
        }
        Long systemId = controlTime.getSystemId();
        if (!controlTime.getEnable()) {
            logger.info("体系:{}下的执行时机为禁用状态", controlTime.getSystemId());
            return false;
        }
        switch (planExecuteOpType) {
            case CANCEL:
            case WRITE:
            case RELEASE:
                List<ControlActTime> controlActTimeList = controlTime.getControlActTimeList();
                if (CollectionUtils.isEmpty(controlActTimeList)) {
                    logger.info("体系：{}，单据编号：{}未实占执行时机配置", systemId, billCode);
                    return false;
                }
                return checkAclConfig(systemId, controlActTimeList, billCode, operatorCode, planExecuteOpType);
            case PRE_OCCUPY_DELETE:
            case PRE_OCCUPY_RELEASE:
            case PRE_OCCUPY_WRITE:
                List<ControlPreTime> controlPreTimeList = controlTime.getControlPreTimeList();
                if (CollectionUtils.isEmpty(controlPreTimeList)) {
                    logger.info("体系：{}，单据编号：{}未预占执行时机配置", systemId, billCode);
                    return false;
                }
                return checkPreConfig(systemId, controlPreTimeList, billCode, operatorCode, planExecuteOpType);
            default:
                return false;
        }
    }

    /**
     * 校验实占操作配置
     */
    private boolean checkAclConfig(Long systemId, List<ControlActTime> controlActTimeList, String billCode, String operatorCode, PlanExecuteOpType planExecuteOpType) {
        // Repeats the callers' emptiness check, so the method does not rely on the caller having
        // made it.
        if (CollectionUtils.isEmpty(controlActTimeList)) {
            return false;
        }
        // Bill codes are compared after trimming both sides, so " AP01 " matches "AP01". Both
        // billCode and each entry's bizBill must be non-null for trim to succeed.
        List<ControlActTime> actTimeList = controlActTimeList.stream().filter(controlActTime ->
                StringUtils.equals(billCode.trim(), (controlActTime.getBizBill().trim()))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(actTimeList)) {
            return false;
        }
        // Only the part before the first hyphen is matched, so "audit-2" becomes "audit", while a
        // code with no hyphen is kept whole.
        operatorCode = operatorCode.split("-")[0];
        // Several entries may share the bill code. The first whose list for this operation
        // contains the code wins, and an entry with an empty list is skipped.
        for (ControlActTime controlActTime : actTimeList) {
            switch (planExecuteOpType) {
                case CANCEL:
                    List<String> cancelActTime = controlActTime.getCancelActTime();
                    if (CollectionUtils.isNotEmpty(cancelActTime)) {
                        if (cancelActTime.contains(operatorCode)) {
                            return true;
                        }
                    }
                    break;
                case WRITE:
                    List<String> actTime = controlActTime.getActTime();
                    if (CollectionUtils.isNotEmpty(actTime)) {
                        if (actTime.contains(operatorCode)) {
                            return true;
                        }
                    }
                    break;
                case RELEASE:
                    List<String> actReleaseTime = controlActTime.getReleaseActTime();
                    if (CollectionUtils.isNotEmpty(actReleaseTime)) {
                        if (actReleaseTime.contains(operatorCode)) {
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached only when no bill-matched entry listed the code. The log serializes the full
        // list that was passed in, not just the matched entries.
        logger.info("体系：{}，单据编号：{}，操作编码：{}不存在对应的实占时机配置:{}", systemId, billCode, operatorCode, FpmSerializeUtil.serialize(controlActTimeList));
        return false;
    }

    /**
     * 校验预占操作配置
     */
    private boolean checkPreConfig(Long systemId, List<ControlPreTime> controlPreTimeList, String billCode, String operatorCode, PlanExecuteOpType planExecuteOpType) {
        if (CollectionUtils.isEmpty(controlPreTimeList)) {
            return false;
        }
        // Same trimmed comparison as for actual-occupation entries. Unlike that path, an empty
        // match is logged here before returning false.
        List<ControlPreTime> preTimeList = controlPreTimeList.stream().filter(preTime -> StringUtils.equals(billCode.trim(), preTime.getBizBill().trim()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(preTimeList)) {
            logger.info("体系：{}，单据编号：{}未配置预占执行时机", systemId, billCode);
            return false;
        }
        // Cuts the code at its first hyphen, as checkAclConfig does, so "audit-2" is matched as
        // "audit".
        operatorCode = operatorCode.split("-")[0];
        for (ControlPreTime controlPreTime : preTimeList) {
            switch (planExecuteOpType) {
                case PRE_OCCUPY_DELETE:
                    List<String> cancelPreTime = controlPreTime.getCancelPreTime();
                    if (CollectionUtils.isNotEmpty(cancelPreTime)) {
                        // After the cut above the code has no hyphen left, so splitting again
                        // returns it unchanged.
                        if (cancelPreTime.contains(operatorCode.split("-")[0])) {
                            return true;
                        }
                    }
                    break;
                case PRE_OCCUPY_RELEASE:
                    List<String> releasePreTime = controlPreTime.getReleasePreTime();
                    if (CollectionUtils.isNotEmpty(releasePreTime)) {
                        if (releasePreTime.contains(operatorCode)) {
                            return true;
                        }
                    }
                    break;
                case PRE_OCCUPY_WRITE:
                    List<String> preTime = controlPreTime.getPreTime();
                    if (CollectionUtils.isNotEmpty(preTime)) {
                        if (preTime.contains(operatorCode)) {
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached only when no bill-matched entry listed the code for this pre-occupation type.
        // The full list that was passed in is serialized into the log.
        logger.info("体系：{}，单据编号：{}，操作编码：{}不存在对应的预占时机配置:{}", systemId, billCode, operatorCode, FpmSerializeUtil.serialize(controlPreTimeList));
        return false;
    }
}

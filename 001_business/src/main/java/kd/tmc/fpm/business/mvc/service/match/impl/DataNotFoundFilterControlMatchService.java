/*
 * Post-processes the match results of the wrapped service by dropping "no data" failures for a
 * budget system when that system also has at least one successful result. Results are grouped by
 * the system id of their match rule. Outside occupy operations every group is filtered. During
 * occupy, only systems whose control time exists but lists no controlled report types are
 * filtered, and all other systems keep every result.
 */
package kd.tmc.fpm.business.mvc.service.match.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.mvc.exception.match.MatchException;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.match.IControlMatchService;

public class DataNotFoundFilterControlMatchService extends AbstractDecorationControlMatchService {
    public DataNotFoundFilterControlMatchService(IControlMatchService controlMatchService, ControlContext controlContext) {
        super(controlMatchService, controlContext);
    }

    @Override
    protected void doProcessMatchResults(List<MatchResult> matchResultList) {
        // Each result falls into exactly one group, keyed by its match rule's system id.
        Map<Long, List<MatchResult>> systemMatchResultMap = matchResultList.stream()
                .collect(Collectors.groupingBy(matchResult -> matchResult.getMatchRule().getSystemId()));
        for (Map.Entry<Long, List<MatchResult>> entry : systemMatchResultMap.entrySet()) {
            // 占用时根据预算系统的受控额度类型决定是否过滤
            if (controlContext.getPlanExecuteOpType().isOccupy()) {
                Long systemId = entry.getKey();
                ControlTime controlTime = controlContext.getControlTime(systemId);
                // During occupy, a system with no control time is left untouched.
                if (Objects.isNull(controlTime)) {
                    continue;
                }
                // 受控的额度类型列表
                List<Long> reportTypeIds = controlTime.getControledReportTypeIds();
                // 存在受控额度类型时不过滤该系统的数据
                if (EmptyUtil.isNoEmpty(reportTypeIds)) {
                    continue;
                }
            }

            // Removal edits the full list but only passes entries from this system's group.
            removeIfNeed(matchResultList, entry.getValue());
        }
    }

    /**
     * 所有方案都匹配失败的情况,如果有一个方案查找到成功了，那么把没匹配到方案的错误信息删除，以成功的为准
     * @param matchResultList 所有的匹配的结果
     * @param waitCheckList 校验是否移除的校验结果
     */
    private void removeIfNeed(List<MatchResult> matchResultList, List<MatchResult> waitCheckList) {
        // Example: a group of [success, no-data failure, failure of another type] loses only the
        // no-data failure. A group of [no-data, no-data] keeps both because nothing in it
        // succeeded.
        List<MatchResult> waitDeleteList = new ArrayList<>(waitCheckList.size());
        // 至少有一个匹配成功
        boolean hasSuccess = false;
        for (MatchResult matchResult : waitCheckList) {
            if (matchResult.isSuccess()) {
                hasSuccess = true;
                continue;
            }
            MatchException matchException = matchResult.getMatchException();
            // Failures of any other error type are always kept.
            if (!matchException.getMatchErrorType().isMathNoData()) {
                continue;
            }
            waitDeleteList.add(matchResult);
        }
        if (hasSuccess) {
            matchResultList.removeAll(waitDeleteList);
        }
    }

}

/*
 * Runs a batch of match parameters through a chain of match nodes against grouped report data and
 * turns each task's outcome into match results. The strategy first converts the parameters into
 * MatchInfo tasks and loads the grouped report data. doMatch then builds a fresh chain from the
 * registered nodes and passes each task through it, handing each outcome to the result generator.
 * The generator is only set through setMatchResultGenerator and is used for every task, so it has
 * to be set before any match that reaches the chain. Exceptions raised while matching are logged
 * and returned as an error result instead of being thrown.
 */
package kd.tmc.fpm.business.mvc.service.match.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.match.GroupReportData;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.model.match.MatchResultInfo;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.exception.match.MatchException;
import kd.tmc.fpm.business.mvc.service.match.IControlMatchService;
import kd.tmc.fpm.business.mvc.service.match.controlmatch.IControlMatch;
import kd.tmc.fpm.business.mvc.service.match.generate.IMatchResultGenerator;
import kd.tmc.fpm.business.mvc.service.match.strategy.IControlMatchStrategy;
import kd.tmc.fpm.business.mvc.service.match.strategy.impl.DefaultControlMatchStrategy;

/**
 * 匹配方案
 */
public abstract class AbstractControlMatchService implements IControlMatchService {
    protected static final Log logger = LogFactory.getLog(AbstractControlMatchService.class);
    /**
     * 匹配处理节点
     */
    private List<IControlMatch> controlMatchList;
    /**
     * 匹配语义策略
     */
    private IControlMatchStrategy controlMatchStrategy;
    /**
     * 生成匹配结果的实现类
     */
    private IMatchResultGenerator matchResultGenerator;

    public AbstractControlMatchService() {
        // The no-argument constructor uses DefaultControlMatchStrategy and leaves the result
        // generator unset.
        this(new DefaultControlMatchStrategy());
    }

    public AbstractControlMatchService(IControlMatchStrategy controlMatchStrategy) {
        this.controlMatchStrategy = controlMatchStrategy;
        this.controlMatchList = new ArrayList<>(8);
    }

    public AbstractControlMatchService addControlMatch(IControlMatch controlMatch) {
        // The check uses equals, so registering the same node twice keeps one entry at its first
        // position, and chain order follows first registration.
        if (!this.controlMatchList.contains(controlMatch)) {
            this.controlMatchList.add(controlMatch);
        }
        return this;
    }

    public AbstractControlMatchService setControlMatchStrategy(IControlMatchStrategy controlMatchStrategy) {
        this.controlMatchStrategy = controlMatchStrategy;
        return this;
    }

    public AbstractControlMatchService setMatchResultGenerator(IMatchResultGenerator matchResultGenerator) {
        this.matchResultGenerator = matchResultGenerator;
        return this;
    }

    @Override
    public FpmOperateResult<List<MatchResult>> match(List<MatchParam> matchParamList) {
        // An empty parameter list returns a successful result with no data, and the strategy is
        // never called.
        if (EmptyUtil.isEmpty(matchParamList)) {
            return FpmOperateResult.success();
        }
        // The catch covers loading by the strategy, the chain and the generator. The caller only
        // receives the message. A MatchException thrown by a node is turned into an error
        // MatchResultInfo inside the node, so it does not reach this catch.
        try {
            List<MatchInfo> matchInfoList = this.controlMatchStrategy.getMatchInfoList(matchParamList);
            List<GroupReportData> groupReportDataList = this.controlMatchStrategy.getGroupReportDataList(matchInfoList);
            return FpmOperateResult.success(doMatch(matchInfoList, groupReportDataList));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return FpmOperateResult.error(e.getMessage());
        }
    }

    /**
     * 实际处理匹配结果的具体类
     *
     * @param matchInfoList     待比较的数据
     * @param groupReportDataList 报表的数据
     * @return 匹配的结果
     */
    protected List<MatchResult> doMatch(List<MatchInfo> matchInfoList, List<GroupReportData> groupReportDataList) {
        // With no report data the result is an empty list, so no task gets a result, not even an
        // error result.
        if (EmptyUtil.isEmpty(groupReportDataList)) {
            return Collections.emptyList();
        } else {
            // The chain is rebuilt on each call, so nodes added after an earlier match are used by
            // the next one.
            ControlMatchChainNode controlMatchChain = this.getControlMatchChain();
            // The chain is null only when no node has been registered.
            if (controlMatchChain == null) {
                return Collections.emptyList();
            } else {
                List<MatchResult> matchResultList = new ArrayList<>(matchInfoList.size());

                for (MatchInfo matchInfo : matchInfoList) {
                    MatchResultInfo matchResultInfo = controlMatchChain.match(matchInfo, groupReportDataList);
                    // The generator can return several results for one task, and all of them are
                    // appended in task order.
                    matchResultList.addAll(this.matchResultGenerator.generate(matchInfo, matchResultInfo));
                }

                return matchResultList;
            }
        }
    }


    /**
     * 获取匹配链
     * @return 最头部的节点
     */
    protected ControlMatchChainNode getControlMatchChain() {
        ControlMatchChainNode controlMatchChainNode = null;

        // The chain is built from back to front so that the head is the first node added. For
        // nodes [A, B, C] the loop makes C→null, then B→C, then A→B, and returns A.
        for(int i = this.controlMatchList.size() - 1; i >= 0; --i) {
            IControlMatch controlMatch = this.controlMatchList.get(i);
            controlMatchChainNode = new ControlMatchChainNode(controlMatch, controlMatchChainNode);
        }

        return controlMatchChainNode;
    }

    /**
     * 匹配的节点
     */
    public static class ControlMatchChainNode implements IControlMatch {
        private IControlMatch controlMatch;
        private ControlMatchChainNode next;

        public ControlMatchChainNode(IControlMatch controlMatch) {
            this.controlMatch = controlMatch;
        }

        public ControlMatchChainNode(IControlMatch controlMatch, ControlMatchChainNode next) {
            this.controlMatch = controlMatch;
            this.next = next;
        }

        /**
         * Replaces any existing next node and returns the new node, so calls can be chained to
         * extend the list.
         */
        public ControlMatchChainNode addNext(IControlMatch controlMatch) {
            return this.addNext(new ControlMatchChainNode(controlMatch));
        }

        public ControlMatchChainNode addNext(ControlMatchChainNode controlMatchChainNode) {
            this.next = controlMatchChainNode;
            return controlMatchChainNode;
        }

        @Override
        public MatchResultInfo match(MatchInfo matchInfo, List<GroupReportData> groupReportDataList) {
            MatchResultInfo matchResultInfo = this.doMatch(matchInfo, groupReportDataList);
            if (matchResultInfo.hasException()) {
                return matchResultInfo;
            } else if (EmptyUtil.isEmpty(matchResultInfo.getGroupReportDataList())) {
                return matchResultInfo;
            } else {
                return Objects.nonNull(this.next) ? this.next.match(matchInfo, matchResultInfo.getGroupReportDataList()) : matchResultInfo;
            }
        }

        /**
         * Only MatchException is turned into an error result here. Any other exception escapes to
         * the service's catch and fails the whole batch.
         */
        private MatchResultInfo doMatch(MatchInfo matchInfo, List<GroupReportData> groupReportDataList) {
            try {
                return this.controlMatch.match(matchInfo, groupReportDataList);
            } catch (MatchException e) {
                AbstractControlMatchService.logger.error(e.getErrorMsg(), e);
                return MatchResultInfo.error(e);
            }
        }
    }
}

/*
 * Runtime exception for a failed match that carries its message together with a MatchErrorType, so
 * callers can tell a missing member from missing data.
 */
package kd.tmc.fpm.business.mvc.exception.match;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.match.MatchInfo;

/**
 * 匹配失败：维度匹配不到成员，或匹配不到数据
 */
public class MatchException extends RuntimeException {

    private final String errorMsg;
    private final MatchErrorType matchErrorType;

    /**
     * 单据在该维度上匹配不到成员
     */
    public MatchException(MatchInfo matchInfo, Dimension dim) {
        // The message is loaded from resources and filled with the bill number, the match rule
        // number and the dimension name. The type for this constructor is always MATCH_NO_MEMBER.
        this(String.format(ResManager.loadKDString("单据【%1$s】使用业务取数规则【%2$s】在维度【%3$s】上匹配不到成员，请检查单据及取数规则。",
                "MatchException_0", "tmc-fpm-business"), matchInfo.getBillBizInfo().getBillNo(), matchInfo.getMatchRule().getNumber(), dim.getName()),
                MatchErrorType.MATCH_NO_MEMBER);
    }

    public MatchException(String errorMsg, MatchErrorType matchErrorType) {
        super(errorMsg);
        this.errorMsg = errorMsg;
        this.matchErrorType = matchErrorType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public MatchErrorType getMatchErrorType() {
        return matchErrorType;
    }

    public enum MatchErrorType {
        MATCH_NO_MEMBER, MATCH_NO_DATA;

        /**
         * True only for MATCH_NO_DATA.
         */
        public boolean isMathNoData() {
            return this == MATCH_NO_DATA;
        }
    }
}

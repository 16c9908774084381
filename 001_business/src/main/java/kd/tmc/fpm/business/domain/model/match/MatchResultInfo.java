/*
 * Carries the outcome of one step in the matching chain, either the narrowed report data groups or
 * a MatchException, and is built only through its two static factories.
 */
package kd.tmc.fpm.business.domain.model.match;

import java.util.Collections;
import java.util.List;

import kd.tmc.fpm.business.mvc.exception.match.MatchException;

/**
 * 匹配链一个节点的结果：缩小后的报表数据分组，或匹配异常
 */
public class MatchResultInfo {
    /**
     * Defaults to an immutable empty list, so an error result still returns a non-null, empty list
     * here.
     */
    private List<GroupReportData> groupReportDataList = Collections.emptyList();
    private MatchException matchException;

    public static MatchResultInfo success(List<GroupReportData> groupReportDataList) {
        MatchResultInfo matchResultInfo = new MatchResultInfo();
        matchResultInfo.groupReportDataList = groupReportDataList;
        return matchResultInfo;
    }

    public static MatchResultInfo error(MatchException matchException) {
        MatchResultInfo matchResultInfo = new MatchResultInfo();
        matchResultInfo.matchException = matchException;
        return matchResultInfo;
    }

    /**
     * Only an exception marks failure; a success holding an empty group list is not treated as an
     * error.
     */
    public boolean hasException() {
        return matchException != null;
    }

    public MatchException getMatchException() {
        return matchException;
    }

    public List<GroupReportData> getGroupReportDataList() {
        return groupReportDataList;
    }
}

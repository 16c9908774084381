/*
 * Records the outcome of matching one bill under one rule. The bill info, rule and report type
 * always come from the MatchInfo; a success result adds the matched report data and dimension
 * info, and an error result adds a MatchException instead. The constructor is private, so
 * instances come only from the two static factories, and a null exception is what marks success.
 * The same-dimension list, the optional list and the detail-dimension map start as immutable empty
 * collections, and no code here replaces them.
 */
package kd.tmc.fpm.business.domain.model.match;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.exception.match.MatchException;
import kd.tmc.fpm.common.bean.DimensionInfoBean;

/**
 * 匹配结果：成功时带匹配到的报表数据，失败时带匹配异常
 */
public class MatchResult {
    private BillBizInfo billBizInfo;
    private BillMatchRule matchRule;
    private MatchException matchException;
    private List<ReportData> matchedReportDataList;
    /**
     * Immutable empty defaults, so adding to these lists or to the map below throws
     * UnsupportedOperationException.
     */
    private List<ReportData> sameDimReportDataList = Collections.emptyList();
    private List<ReportData> optionalReportDataList = Collections.emptyList();
    private Map<TemplateDim, Object> matchedDetailDim = Collections.emptyMap();
    private Long reportTypeId;
    private DimensionInfoBean dimensionInfoBean;

    public BillBizInfo getBillBizInfo() {
        return billBizInfo;
    }

    public BillMatchRule getMatchRule() {
        return matchRule;
    }

    public MatchException getMatchException() {
        return matchException;
    }

    public List<ReportData> getMatchedReportDataList() {
        return matchedReportDataList;
    }

    public List<ReportData> getSameDimReportDataList() {
        return sameDimReportDataList;
    }

    public List<ReportData> getOptionalReportDataList() {
        return optionalReportDataList;
    }

    public Map<TemplateDim, Object> getMatchedDetailDim() {
        return matchedDetailDim;
    }

    public Long getReportTypeId() {
        return reportTypeId;
    }

    public DimensionInfoBean getDimensionInfoBean() {
        return dimensionInfoBean;
    }

    /**
     * Copies only the three fields both outcomes share; each factory then fills its own
     * outcome-specific fields.
     */
    private MatchResult(MatchInfo matchInfo) {
        this.billBizInfo = matchInfo.getBillBizInfo();
        this.matchRule = matchInfo.getMatchRule();
        this.reportTypeId = matchInfo.getReportTypeId();
    }

    /**
     * 匹配成功：第一条为控制的报表数据，只匹配到一条时为精确匹配
     */
    public static MatchResult success(MatchInfo matchInfo, List<ReportData> matchedReportDataList, DimensionInfoBean dimensionInfoBean) {
        MatchResult matchResult = new MatchResult(matchInfo);
        matchResult.matchedReportDataList = matchedReportDataList;
        matchResult.dimensionInfoBean = dimensionInfoBean;
        return matchResult;
    }

    public static MatchResult error(MatchInfo matchInfo, MatchException matchException) {
        MatchResult matchResult = new MatchResult(matchInfo);
        matchResult.matchException = matchException;
        return matchResult;
    }

    /**
     * Success depends only on the exception being null, so a result built by success() with a null
     * or empty list still reports success.
     */
    public boolean isSuccess() {
        return matchException == null;
    }

    public String getErrorMsg() {
        return matchException == null ? null : matchException.getErrorMsg();
    }

    /**
     * Precondition: a success result with a non-empty list. On an error result the list is null,
     * so this throws NullPointerException; on an empty list it throws IndexOutOfBoundsException.
     */
    public ReportData getReportData() {
        return matchedReportDataList.get(0);
    }

    /**
     * True only for exactly one match: a list of 3 candidates gives false, while getReportData
     * still returns the first. On an error result this throws the same way getReportData does.
     */
    public boolean isAccurateMatched() {
        return matchedReportDataList.size() == 1;
    }
}

/*
 * Parameter object for checking one amount against a control strategy, built through a fluent
 * builder and read through getters. The builder fills a single instance field by field, so any
 * field it does not set stays null, and accurateMatch stays false. The object carries the strategy
 * and the bill. It also carries the report data being checked, with its related data and a lookup
 * index for them. The rest is the plan system, the template, the matched dimensions, the
 * detail-dimension control values, the shared amount cache and the delegate that handles execute
 * records.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.ControlAmountCache;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.domain.model.index.generate.bean.QueryIndexInfo;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.service.impl.ControlStrategyDelegate;

/**
 * 按控制策略校验一笔金额的参数：金额为报表币别的执行金额（元），占用额在额度缓存中
 */
public class ControlParamDTO {
    /**
     * The strategy whose limits the amounts are checked against.
     */
    private ControlStrategy controlStrategy;
    private BillBizInfo billBizInfo;
    /**
     * The bill's executed amount; the class comment gives its currency and unit.
     */
    private BigDecimal realAmount;
    private BigDecimal holdAmount;
    /**
     * The period member the check is made for.
     */
    private PeriodMember currPeriodMember;
    /**
     * The report data cell the amount lands on; relReportDataList holds the other data cells that
     * the check also takes into account.
     */
    private ReportData reportData;
    private List<ReportData> relReportDataList;
    private FundPlanSystem fundPlanSystem;
    /**
     * A primitive, so it is false unless accurateMatch(true) is called on the builder.
     */
    private boolean accurateMatch;
    private Collection<Dimension> matchedDimensions;
    private ReportTemplate template;
    private ControlAmountCache controlAmountCache;
    /**
     * Index for looking up related report data by a Long key.
     */
    private QueryIndexInfo<Long, ReportData> relateReportDataQueryIndexInfo;
    /**
     * Detail-dimension control values, in the same shape as ControlStrategyDetailControlInfo
     * returns.
     */
    private Map<TemplateDim, Object> detailControlInfo;
    private ControlStrategyDelegate controlStrategyDelegate;

    /**
     * Each call starts a new, empty instance, so two builders never share state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public ControlStrategy getControlStrategy() {
        return controlStrategy;
    }

    public BillBizInfo getBillBizInfo() {
        return billBizInfo;
    }

    public BigDecimal getRealAmount() {
        return realAmount;
    }

    /** 其他请求同时写入的金额（报表金额单位） */
    public BigDecimal getHoldAmount() {
        return holdAmount;
    }

    public PeriodMember getCurrPeriodMember() {
        return currPeriodMember;
    }

    public ReportData getReportData() {
        return reportData;
    }

    public FundPlanSystem getFundPlanSystem() {
        return fundPlanSystem;
    }

    public ControlAmountCache getControlAmountCache() {
        return controlAmountCache;
    }

    /**
     * Every setter writes straight into the one instance and returns the builder for chaining, so
     * calling a setter twice keeps the later value.
     */
    public static class Builder {
        private final ControlParamDTO dto = new ControlParamDTO();

        public Builder controlStrategy(ControlStrategy controlStrategy) {
            dto.controlStrategy = controlStrategy;
            return this;
        }

        public Builder billBizInfo(BillBizInfo billBizInfo) {
            dto.billBizInfo = billBizInfo;
            return this;
        }

        public Builder realAmount(BigDecimal realAmount) {
            dto.realAmount = realAmount;
            return this;
        }

        public Builder holdAmount(BigDecimal holdAmount) {
            dto.holdAmount = holdAmount;
            return this;
        }

        public Builder currPeriodMember(PeriodMember currPeriodMember) {
            dto.currPeriodMember = currPeriodMember;
            return this;
        }

        public Builder reportData(ReportData reportData) {
            dto.reportData = reportData;
            return this;
        }

        public Builder relReportDataList(List<ReportData> relReportDataList) {
            dto.relReportDataList = relReportDataList;
            return this;
        }

        public Builder fundPlanSystem(FundPlanSystem fundPlanSystem) {
            dto.fundPlanSystem = fundPlanSystem;
            return this;
        }

        public Builder accurateMatch(boolean accurateMatch) {
            dto.accurateMatch = accurateMatch;
            return this;
        }

        public Builder matchedDimensions(Collection<Dimension> matchedDimensions) {
            dto.matchedDimensions = matchedDimensions;
            return this;
        }

        public Builder template(ReportTemplate template) {
            dto.template = template;
            return this;
        }

        public Builder controlAmountCache(ControlAmountCache controlAmountCache) {
            dto.controlAmountCache = controlAmountCache;
            return this;
        }

        public Builder relateReportDataQueryIndexInfo(QueryIndexInfo<Long, ReportData> relateReportDataQueryIndexInfo) {
            dto.relateReportDataQueryIndexInfo = relateReportDataQueryIndexInfo;
            return this;
        }

        public Builder detailControlInfo(Map<TemplateDim, Object> detailControlInfo) {
            dto.detailControlInfo = detailControlInfo;
            return this;
        }

        public Builder controlStrategyDelegate(ControlStrategyDelegate controlStrategyDelegate) {
            dto.controlStrategyDelegate = controlStrategyDelegate;
            return this;
        }

        /**
         * Returns the same instance that the setters wrote to, not a copy, so setters called after
         * build still change the object already handed out.
         */
        public ControlParamDTO build() {
            return dto;
        }
    }
}

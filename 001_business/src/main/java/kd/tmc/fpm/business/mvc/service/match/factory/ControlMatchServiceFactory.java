package kd.tmc.fpm.business.mvc.service.match.factory;

import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.match.IControlMatchService;
import kd.tmc.fpm.business.mvc.service.match.controlmatch.impl.ReportOrgAndPeriodControlMatch;
import kd.tmc.fpm.business.mvc.service.match.generate.impl.DefaultMatchResultGenerator;
import kd.tmc.fpm.business.mvc.service.match.impl.DataNotFoundFilterControlMatchService;
import kd.tmc.fpm.business.mvc.service.match.impl.DefaultControlMatchService;
import kd.tmc.fpm.business.mvc.service.match.strategy.impl.DefaultControlMatchStrategy;
import kd.tmc.fpm.business.mvc.service.match.strategy.impl.ReportTypeFilterControlMatchStrategy;
import kd.tmc.fpm.business.mvc.service.match.strategy.impl.SumReportControlMatchStrategy;

/**
 * 匹配服务工厂
 */
public class ControlMatchServiceFactory {

    /**
     * 编报主体的编制计划（按受控报表类型过滤期间、按报表类型拆分）加上各上级组织的汇总计划，
     * 按编报主体与期间匹配；有一个方案匹配成功时去掉同体系无数据的错误
     */
    public static IControlMatchService getDefaultControlMatchService(ControlContext controlContext) {
        // Strategies are nested: DefaultControlMatchStrategy innermost, wrapped by the report type
        // filter, which needs the context, and outermost the summary report strategy.
        DefaultControlMatchService controlMatchService = new DefaultControlMatchService(
                new SumReportControlMatchStrategy(new ReportTypeFilterControlMatchStrategy(new DefaultControlMatchStrategy(), controlContext)));
        // The chain has one node, matching on reporting org and period, and
        // DefaultMatchResultGenerator turns its outcome into results.
        controlMatchService.addControlMatch(new ReportOrgAndPeriodControlMatch()).setMatchResultGenerator(new DefaultMatchResultGenerator());
        // The returned service is this outer wrapper, which post-filters the results of the inner
        // service using the context.
        return new DataNotFoundFilterControlMatchService(controlMatchService, controlContext);
    }
}

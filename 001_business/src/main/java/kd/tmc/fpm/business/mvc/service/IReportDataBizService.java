package kd.tmc.fpm.business.mvc.service;

import java.util.List;

import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.SourceIdQueryParam;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.dto.RDBizLoadDto;

/**
 * 报表数据业务服务
 */
public interface IReportDataBizService {

    /**
     * 按维度、期间、状态等加载报表数据
     */
    FpmOperateResult<List<ReportData>> loadReportData(RDBizLoadDto loadDto, FundPlanSystem system);

    /**
     * 智能取数数据的来源 id
     */
    FpmOperateResult<List<Long>> getSmartGetSourceIds(SourceIdQueryParam queryParam);
}

/*
 * Loads report data for a query described by an RDBizLoadDto and returns it as ReportData wrapped
 * in a success result. The query service supplies the rows, and ReportHelper converts them. For a
 * main-table query that is not for detail templates, it also adds fixed-template sub-table rows
 * whose subject has an ancestor subject set to detail input in the report's parent template. It
 * looks those rows up through the report and template repositories. Source-id lookup is handed to
 * a strategy object. The query service and both repositories are concrete implementations created
 * in the constructor.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fpm.business.dataproc.query.IReportDataQueryService;
import kd.tmc.fpm.business.dataproc.query.ReportDataQueryObject;
import kd.tmc.fpm.business.dataproc.query.ReportDataQueryResult;
import kd.tmc.fpm.business.dataproc.query.ReportDataQueryService;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportInputType;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.AccountMember;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.report.SourceIdQueryParam;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateAccountSetting;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.helper.ReportHelper;
import kd.tmc.fpm.business.mvc.repository.IReportRepository;
import kd.tmc.fpm.business.mvc.repository.ITemplateRepository;
import kd.tmc.fpm.business.mvc.repository.dto.ReportNeedPropDTO;
import kd.tmc.fpm.business.mvc.repository.impl.ReportRepository;
import kd.tmc.fpm.business.mvc.repository.impl.TemplateRepository;
import kd.tmc.fpm.business.mvc.service.IReportDataBizService;
import kd.tmc.fpm.business.mvc.service.dto.RDBizLoadDto;
import kd.tmc.fpm.business.mvc.service.strategy.ReportDataGetSourceIdStrategy;

import org.apache.commons.collections.CollectionUtils;

public class ReportDataBizService implements IReportDataBizService {

    private static Log logger = LogFactory.getLog(ReportDataBizService.class);

    /**
     * Collaborators are assigned only in the constructor, so each service instance holds its own
     * query service and repositories.
     */
    private IReportDataQueryService queryService;
    private IReportRepository reportRepository;
    private ITemplateRepository templateRepository;

    public ReportDataBizService() {
        queryService = new ReportDataQueryService();
        reportRepository = new ReportRepository();
        templateRepository = new TemplateRepository();
    }

    @Override
    public FpmOperateResult<List<ReportData>> loadReportData(RDBizLoadDto loadDto, FundPlanSystem system) {
        logger.info("ReportDataBizService-loadReportData-查询报表数据");
        ReportDataQueryObject queryObject = new ReportDataQueryObject();
        queryObject.setDimIdList(loadDto.getDimIdList());
        queryObject.setDimValList(loadDto.getDimValList());
        queryObject.setEffectFlag(loadDto.getEffectFlag());
        // Main-table querying is the default; the DTO overrides it only when it gives a non-null
        // value, so a null getMainTable() still means a main-table query.
        queryObject.setMainTable(true);
        if (Objects.nonNull(loadDto.getMainTable())) {
            queryObject.setMainTable(loadDto.getMainTable());
        }
        queryObject.setReportPeriodId(loadDto.getReportPeriodId());
        queryObject.setReportStatuss(loadDto.getReportStatusList());
        queryObject.setTemplateType(loadDto.getTemplateType());
        List<ReportDataQueryResult> resultList = queryService.queryReportData(queryObject);
        List<ReportData> reportDataList = new ArrayList<>(16);
        reportDataList.addAll(ReportHelper.convert(resultList));
        // Main-table data also takes the fixed-template sub-table rows whose parent subject is set
        // to detail input.
        if (queryObject.getMainTable() && queryObject.getTemplateType() != TemplateType.DETAIL) {
            // queryFixSubData rewrites queryObject to sub-table and FIXED, so queryObject no
            // longer holds the caller's filters after this call.
            reportDataList.addAll(queryFixSubData(system, queryObject));
        }
        return FpmOperateResult.success(reportDataList);
    }

    @Override
    public FpmOperateResult<List<Long>> getSmartGetSourceIds(SourceIdQueryParam queryParam) {
        ReportDataGetSourceIdStrategy reportDataGetSourceIdStrategy = new ReportDataGetSourceIdStrategy(queryParam);
        return FpmOperateResult.success(reportDataGetSourceIdStrategy.getSourceIds());
    }


    /**
     * Reuses the caller's period, dimension, status and effect filters, but switches the query to
     * fixed-template sub-table rows. It keeps a row only when some ancestor of its subject member
     * is set to DETAIL_INPUT in the parent template of the row's report.
     */
    private List<ReportData> queryFixSubData(FundPlanSystem system, ReportDataQueryObject queryParamObj) {
        Dimension accountDim = system.getMainDimensionByDimType(DimensionType.SUBJECTS);
        List<ReportData> finalReportDataList = new ArrayList<>(16);
        //查询固定减汇总的数据
        queryParamObj.setMainTable(false);
        queryParamObj.setTemplateType(TemplateType.FIXED);
        // queryParamObj is changed in place just above, so this query returns sub-table rows of
        // FIXED templates only.
        List<ReportDataQueryResult> fixSubDataList = queryService.queryReportData(queryParamObj);
        List<ReportData> fixSubReportDataList = ReportHelper.convert(fixSubDataList);
        // Collecting into a set means each report is loaded once, however many rows it
        // contributes.
        Set<Long> fixSubReportIds = fixSubDataList.stream().map(ReportDataQueryResult::getReportId).collect(Collectors.toSet());
        ReportNeedPropDTO reportNeedPropDTO = new ReportNeedPropDTO();
        reportNeedPropDTO.setNeedTemplate(true);
        // The template flag is requested so that each loaded Report carries the parent template id
        // used below.
        List<Report> reportList = reportRepository.loadSimpleReport(fixSubReportIds, reportNeedPropDTO);
        if(CollectionUtils.isNotEmpty(reportList)) {
            Map<Long, Report> fixReportMap = reportList.stream().collect(Collectors.toMap(item -> item.getId(), Function.identity()));
            Set<Long> templateIdSet = fixReportMap.values().stream().map(item -> item.getParentTemplateId()).collect(Collectors.toSet());
            List<ReportTemplate> reportTemplates = templateRepository.loadTemplate(new ArrayList<Long>(templateIdSet));
            // Builds a lookup from template id to (account member id to account setting), so each
            // ancestor check below is two map reads. Collectors.toMap rejects duplicate keys at
            // either level.
            Map<Long, Map<Long, TemplateAccountSetting>>  templateMap = reportTemplates.stream().collect(Collectors.toMap(item -> item.getId(), item -> {
                List<TemplateAccountSetting> accountSettings = item.getAccountSettings();
                Map<Long, TemplateAccountSetting> accountSettingMap = accountSettings.stream().collect(Collectors.toMap(
                        currItem -> currItem.getAccountMemId(), Function.identity()));
                return accountSettingMap;
            }));
            // For example, a row whose subject has ancestors A and B, with only B set to detail
            // input in the parent template, is kept once; if neither is set, the row is dropped.
            for(ReportData reportData : fixSubReportDataList) {
                Report report = fixReportMap.get(reportData.getReportId());
                Long parentTemplateId = report.getParentTemplateId();
                Object accountId = reportData.getDimValByDimType(DimensionType.SUBJECTS, null);
                // The subject dimension value is cast to Long to find the subject member in the
                // system's main subject dimension.
                AccountMember accountMember = accountDim.getDimMemberByDimId(AccountMember.class, (Long)accountId) ;
                //自身是否为一级科目，是则无父级科目
                List<DimMember> allParentMember = accountMember.getAllParentMember();
                Map<Long, TemplateAccountSetting> currAccountSetMap = templateMap.get(parentTemplateId);
                // For a first-level subject this list has no parents, so the loop does nothing and
                // the row is never kept.
                for (DimMember dimMember : allParentMember) {
                    TemplateAccountSetting templateAccountSetting = currAccountSetMap.get(dimMember.getId());
                    if (templateAccountSetting != null && templateAccountSetting.getInputType() == ReportInputType.DETAIL_INPUT ) {
                        //该模板下的父级科目，有一项设置为明细录入，即合并
                        if (!finalReportDataList.stream().anyMatch(item -> item.getId().equals(reportData.getId()))) {
                            // The id check keeps a row from being added twice when several of its
                            // ancestors are set to detail input.
                            finalReportDataList.add(reportData);
                        }
                    }
                }
            }
        }
        // Empty when the sub-table query finds no reports or no row qualifies.
        return finalReportDataList;
    }

}

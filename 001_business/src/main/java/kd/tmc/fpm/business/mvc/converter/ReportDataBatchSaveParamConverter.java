/*
 * Applies a batch of plan amounts to a loaded report. Each request row's member codes are mapped
 * to member ids, the first report data matching all of them is found, and its plan amount is
 * overwritten. The report passed in is changed in place and then returned.
 */
package kd.tmc.fpm.business.mvc.converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.tmc.fpm.business.dataproc.exception.FpmRequestException;
import kd.tmc.fpm.business.dataproc.save.domain.ReportDataBatchSaveParam;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.FpmErrorCodeEnum;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.converter.control.IConverter;

/**
 * 批量保存请求写入已加载的报表：参数依次为请求、报表、体系、编报主体 id；
 * 请求行按维度成员编码找到报表数据并写入计划金额，编码或数据不存在时抛出 FpmRequestException
 */
public class ReportDataBatchSaveParamConverter implements IConverter<Report, Object[]> {

    @Override
    public Report convert(Object[] args) {
        // The arguments are read by position; a wrong order or type fails with ClassCastException.
        ReportDataBatchSaveParam saveParam = (ReportDataBatchSaveParam) args[0];
        Report report = (Report) args[1];
        FundPlanSystem system = (FundPlanSystem) args[2];
        Long reportOrgId = (Long) args[3];
        for (ReportDataBatchSaveParam.DataRow dataRow : saveParam.getDataList()) {
            Map<DimensionType, Long> memberIdMap = new LinkedHashMap<>();
            // Every code is resolved before matching; the first unknown one aborts the whole
            // batch, but rows already handled keep their new amounts in the report.
            dataRow.getMemberNumberMap().forEach((dimTypeNumber, memberNumber) ->
                    memberIdMap.put(DimensionType.getDimsionByNumber(dimTypeNumber), getMemberId(system, dimTypeNumber, memberNumber)));
            // The organisation falls back to the reporting organisation only when the row gives no
            // ORG code of its own.
            memberIdMap.putIfAbsent(DimensionType.ORG, reportOrgId);
            // Matches only on the dimensions present in the map; when several rows match, the
            // first in list order wins.
            ReportData reportData = report.getReportDataList().stream()
                    .filter(data -> memberIdMap.entrySet().stream().allMatch(entry -> Objects.equals(data.getDimValByDimType(entry.getKey(), null), entry.getValue())))
                    .findFirst().orElseThrow(() -> new FpmRequestException(FpmErrorCodeEnum.NON_EXIST_REPORT_DATA, dataRow.getMemberNumberMap()));
            reportData.setPlanAmt(dataRow.getPlanAmt());
        }
        return report;
    }

    private static Long getMemberId(FundPlanSystem system, String dimTypeNumber, String memberNumber) {
        DimensionType dimType = DimensionType.getDimsionByNumber(dimTypeNumber);
        // An unknown type number, or a type with no main dimension in the system, ends in the
        // member-missing exception below.
        Dimension dimension = dimType == null ? null : system.getMainDimensionByDimType(dimType);
        if (dimension != null) {
            for (DimMember member : dimension.getAllDimMemberList()) {
                if (Objects.equals(member.getNumber(), memberNumber)) {
                    return member.getId();
                }
            }
        }
        throw new FpmRequestException(FpmErrorCodeEnum.NON_EXIST_MEMBER, dimTypeNumber, memberNumber);
    }
}

/*
 * For each successful match result, reports every mapped dimension of its rule that the matched
 * report data does not carry. Failed results are ignored, as are mappings to dimensions unknown to
 * the system or of detail type.
 */
package kd.tmc.fpm.business.mvc.service.match.validate.impl;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.match.validate.IMatchResultValidator;

/**
 * 余额查询：匹配到的报表数据须带有取数规则映射的每个主维度
 */
public class MatchResultMatchRuleDimValidator implements IMatchResultValidator {

    private final ControlContext controlContext;

    public MatchResultMatchRuleDimValidator(ControlContext controlContext) {
        this.controlContext = controlContext;
    }

    @Override
    public List<String> validate(List<MatchResult> matchResultList) {
        // Each message names the rule number and the dimension. distinct() removes repeats when
        // several results share a rule and miss the same dimension.
        return matchResultList.stream().filter(MatchResult::isSuccess).flatMap(matchResult -> {
            FundPlanSystem system = controlContext.getSystem(matchResult.getMatchRule().getSystemId());
            ReportData reportData = matchResult.getReportData();
            return matchResult.getMatchRule().getMappings().stream()
                    .map(mapping -> system.getDimensionById(mapping.getDimId()))
                    .filter(dim -> dim != null && !dim.getDimType().isDetailDim() && reportData.getDimList().stream().noneMatch(templateDim -> Objects.equals(templateDim.getDimensionId(), dim.getId())))
                    .map(Dimension::getName)
                    .map(dimName -> String.format(ResManager.loadKDString("业务取数规则【%1$s】的维度【%2$s】不在匹配到的计划数据中，无法查询余额",
                            "MatchResultMatchRuleDimValidator_0", "tmc-fpm-business"), matchResult.getMatchRule().getNumber(), dimName));
        }).distinct().collect(Collectors.toList());
    }
}

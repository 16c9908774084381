/*
 * Matches a batch of match parameters against report data and returns all match results wrapped in
 * one operation result.
 */
package kd.tmc.fpm.business.mvc.service.match;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;

/**
 * 单据匹配报表数据
 */
public interface IControlMatchService {

    FpmOperateResult<List<MatchResult>> match(List<MatchParam> matchParamList);
}

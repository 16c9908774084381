/*
 * Checks a batch of match results and returns error messages, which is empty when every check
 * passes.
 */
package kd.tmc.fpm.business.mvc.service.match.validate;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.MatchResult;

/**
 * 匹配结果的校验，返回错误信息（通过时为空）
 */
public interface IMatchResultValidator {

    List<String> validate(List<MatchResult> matchResultList);
}

/*
 * Turns the match chain's outcome for one task into a list of results, either successes or errors.
 */
package kd.tmc.fpm.business.mvc.service.match.generate;

import java.util.List;

import kd.tmc.fpm.business.domain.model.match.MatchInfo;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.model.match.MatchResultInfo;

/**
 * 把匹配链对一个任务的结果变为匹配结果
 */
public interface IMatchResultGenerator {

    List<MatchResult> generate(MatchInfo matchInfo, MatchResultInfo matchResultInfo);
}

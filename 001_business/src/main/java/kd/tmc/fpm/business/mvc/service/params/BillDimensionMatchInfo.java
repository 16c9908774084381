/*
 * Holds a bill and its match rule and builds a signature; parameters with equal signatures can be
 * merged into one matching group. Dimensions added as skipped are left out of the signature.
 */
package kd.tmc.fpm.business.mvc.service.params;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;

/**
 * 单据在取数规则各维度上的取值；签名相同（跳过维度除外）的参数合并为一组匹配
 */
public class BillDimensionMatchInfo {
    private BillMatchRule matchRule;
    private BillBizInfo billBizInfo;
    /** 不参与匹配的维度 */
    private Set<Long> skipDimIds = new HashSet<>(4);

    public BillDimensionMatchInfo(BillMatchRule matchRule, BillBizInfo billBizInfo) {
        this.matchRule = matchRule;
        this.billBizInfo = billBizInfo;
    }

    public void addSkipDimId(Long dimId) {
        skipDimIds.add(dimId);
    }

    /**
     * 取数规则 id 加上各映射维度（跳过维度除外）的单据取值
     */
    public String getSign() {
        // Rule 1 with mappings on dimensions 2 and 3, bill values A and B, and dimension 3 skipped
        // gives "1:2=A". A null property value appears as "null" through string concatenation.
        return matchRule.getId() + ":" + matchRule.getMappings().stream().filter(mapping -> !skipDimIds.contains(mapping.getDimId()))
                .map(mapping -> mapping.getDimId() + "=" + billBizInfo.getBizPropValue(mapping.getBizProp()))
                .collect(Collectors.joining(","));
    }
}

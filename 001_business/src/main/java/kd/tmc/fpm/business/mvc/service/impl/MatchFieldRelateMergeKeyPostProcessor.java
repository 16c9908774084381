/*
 * Post-processor that cleans execute params and groups those with the same dimension-match sign.
 * It removes params lacking bill biz info or biz props and drops biz props whose bizProp is null.
 * It adds each system's plan-amount detail dimension to the match info's skip dims. The first
 * param seen for a sign stays unmerged; later params with that sign get its uniqueId as merge key.
 * The unmerged params, keyed by uniqueId, are then stored in the context as the merge map.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BizProps;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.mvc.service.IControlExecuteParamPostProcessor;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.BillDimensionMatchInfo;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

public class MatchFieldRelateMergeKeyPostProcessor implements IControlExecuteParamPostProcessor {

    public static final Log logger = LogFactory.getLog(MatchFieldRelateMergeKeyPostProcessor.class);

    @Override
    public void postProcess(ControlContext controlContext, List<ControlExecuteParam> controlExecuteParamList) {
        logger.info("filterMatchField  start。。。。");
        Iterator<ControlExecuteParam> iterator = controlExecuteParamList.iterator();

        // Skip dims are cached per system id, so each system is looked up once however many params
        // share it.
        Map<Long, Set<Long>> systemSkipDims = new HashMap<>(8);

        // sign 到首个 uniqueId 的映射
        Map<String, String> signMap = new HashMap<>(256);

        while (iterator.hasNext()) {
            ControlExecuteParam next = iterator.next();
            BillBizInfo billBizInfo = next.getBillBizInfo();
            if (Objects.isNull(billBizInfo)) {
                iterator.remove();
                continue;
            }

            List<BizProps> bizProps = billBizInfo.getBizProps();
            if (EmptyUtil.isEmpty(bizProps)) {
                iterator.remove();
                continue;
            }

            // Keeps only props with a non-null bizProp and replaces null values with "" on the
            // same objects, then swaps the filtered list into the bill info.
            List<BizProps> bizPropsList = bizProps.stream().filter(bizProp -> Objects.nonNull(bizProp.getBizProp())).map(bizProp -> {
                if (Objects.isNull(bizProp.getValue())) {
                    bizProp.setValue("");
                }
                return bizProp;
            }).collect(Collectors.toList());
            billBizInfo.setBizProps(bizPropsList);
            BillDimensionMatchInfo billDimensionMatchInfo = next.getBillDimensionMatchInfo();
            Long systemId = next.getSystemId();
            // Each system's set holds just one id, that of its PLAN_AMOUNT detail dimension.
            Set<Long> skipDims = systemSkipDims.computeIfAbsent(systemId, k -> {
                Set<Long> skip = new HashSet<>(4);
                FundPlanSystem system = controlContext.getSystem(systemId);
                Dimension dimension = system.getDetailDimensionByDetailType(DetailDimType.PLAN_AMOUNT);
                skip.add(dimension.getId());
                return skip;
            });

            // The skip dims are added to the match info before its sign is read.
            skipDims.stream().forEach(billDimensionMatchInfo::addSkipDimId);
            String sign = billDimensionMatchInfo.getSign();
            // Example: params P1, P2, P3 with signs s, s, t leave P1 stored for s, give P2 merge
            // key P1's uniqueId, and store P3 for t. If the stored uniqueId is empty, the next
            // param with that sign is also treated as first.
            String mergeKey = signMap.getOrDefault(sign, "");
            if (EmptyUtil.isEmpty(mergeKey)) {
                signMap.put(sign, next.getUniqueId());
            } else {
                next.setMergeKey(mergeKey);
            }
        }
        // Params with any merge key, including one set before this processor ran, are left out; on
        // a duplicate uniqueId the first param is kept.
        Map<String, ControlExecuteParam> controlExecuteParamMap = controlExecuteParamList.stream().filter(controlExecuteParam -> EmptyUtil.isEmpty(controlExecuteParam.getMergeKey())).collect(Collectors.toMap(ControlExecuteParam::getUniqueId, Function.identity(), (a, b) -> a));
        controlContext.setControlExecuteParamMergeMap(controlExecuteParamMap);
        logger.info("filterMatchField  end。。。。");

    }

    @Override
    public int getOrder() {
        return -80;
    }


}

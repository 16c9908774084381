/*
 * Flags bills whose upstream comes from several records of one other entity type. For each
 * distinct bill info it fetches upstream entries via ControlBOTPHelper.findUpBill and skips
 * entries of the bill's own type. If the first two remaining entries share a type, it registers
 * the bill id as multi-source in the context. Example: for a type-X bill, upstream [X, Y, Y]
 * registers it, while [Y, Z, Y] does not.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.ControlBOTPInfo;
import kd.tmc.fpm.business.helper.ControlBOTPHelper;
import kd.tmc.fpm.business.mvc.service.IControlExecuteParamPostProcessor;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

public class MultiSourceInfoPostProcessor implements IControlExecuteParamPostProcessor {
    @Override
    public void postProcess(ControlContext controlContext, List<ControlExecuteParam> controlExecuteParamList) {
        // 填充多源标识
        List<BillBizInfo> billBizInfoList = controlExecuteParamList.stream().map(ControlExecuteParam::getBillBizInfo).distinct().collect(Collectors.toList());
        for (BillBizInfo billBizInfo : billBizInfoList) {
            String entityType = billBizInfo.getEntityType();
            List<ControlBOTPInfo> controlBOTPInfoList = ControlBOTPHelper.findUpBill(entityType, billBizInfo.getBillId());
            // 多源判断
            String currentUpperEntityType = "";
            // Counts upstream entries matching the first foreign type; reaching 2 is enough to
            // register.
            int count = 0;
            for (ControlBOTPInfo controlBOTPInfo : controlBOTPInfoList) {
                String upperEntityType = controlBOTPInfo.getEntityType();
                if (Objects.equals(entityType, upperEntityType)) {
                    continue;
                }
                if (EmptyUtil.isEmpty(currentUpperEntityType)) {
                    currentUpperEntityType = upperEntityType;
                    count++;
                    continue;
                }
                if (Objects.equals(currentUpperEntityType, upperEntityType)) {
                    count++;
                    if (count > 1) {
                        controlContext.registerMultiSource(billBizInfo.getBillId());
                        break;
                    }
                    continue;
                }
                // A second, different foreign type ends the scan without registering the bill.
                break;
            }
        }
    }

    @Override
    public int getOrder() {
        return 10;
    }


}

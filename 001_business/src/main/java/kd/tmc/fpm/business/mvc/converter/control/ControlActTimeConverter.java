/*
 * Turns one actual-occupation timing entry row into a ControlActTime, reading the business bill
 * and three comma-separated operation code lists.
 */
package kd.tmc.fpm.business.mvc.converter.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fpm.business.domain.model.control.ControlActTime;
import kd.tmc.fpm.business.mvc.converter.utils.ConverterUtils;

/**
 * 实占执行时机分录行->实占执行时机
 */
public class ControlActTimeConverter implements Converter<ControlActTime> {

    @Override
    public ControlActTime convert(DynamicObject row) {
        ControlActTime controlActTime = new ControlActTime();
        controlActTime.setBizBill(row.getString("actbizbill"));
        // Each code field goes through splitCodes, so null gives an empty list and blank pieces
        // are dropped.
        controlActTime.setActTime(ConverterUtils.splitCodes(row.getString("acttime")));
        controlActTime.setReleaseActTime(ConverterUtils.splitCodes(row.getString("releaseacttime")));
        controlActTime.setCancelActTime(ConverterUtils.splitCodes(row.getString("cancelacttime")));
        return controlActTime;
    }
}

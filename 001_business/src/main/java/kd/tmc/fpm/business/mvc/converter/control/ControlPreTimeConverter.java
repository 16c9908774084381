/*
 * Turns one pre-occupation timing entry row into a ControlPreTime, reading the business bill and
 * three comma-separated operation code lists.
 */
package kd.tmc.fpm.business.mvc.converter.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fpm.business.domain.model.control.ControlPreTime;
import kd.tmc.fpm.business.mvc.converter.utils.ConverterUtils;

/**
 * 预占执行时机分录行->预占执行时机
 */
public class ControlPreTimeConverter implements Converter<ControlPreTime> {

    @Override
    public ControlPreTime convert(DynamicObject row) {
        ControlPreTime controlPreTime = new ControlPreTime();
        controlPreTime.setBizBill(row.getString("prebizbill"));
        // Each code field goes through splitCodes, so null gives an empty list and blank pieces
        // are dropped.
        controlPreTime.setPreTime(ConverterUtils.splitCodes(row.getString("pretime")));
        controlPreTime.setReleasePreTime(ConverterUtils.splitCodes(row.getString("releasepretime")));
        controlPreTime.setCancelPreTime(ConverterUtils.splitCodes(row.getString("cancelpretime")));
        return controlPreTime;
    }
}

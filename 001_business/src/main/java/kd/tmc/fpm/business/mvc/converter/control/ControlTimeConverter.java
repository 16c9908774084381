/*
 * Builds a ControlTime model from a control-time configuration DynamicObject. It copies the id,
 * the enable flag and the system taken from the bodysys reference, which must be set because its
 * primary key is read directly. The planned and actual time entry rows are turned into
 * ControlPreTime and ControlActTime lists by ConverterUtils.
 */
package kd.tmc.fpm.business.mvc.converter.control;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.control.ControlActTime;
import kd.tmc.fpm.business.domain.model.control.ControlPreTime;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.mvc.converter.utils.ConverterUtils;

/**
 * 控制时间配置：动态对象->控制时间模型
 */
public class ControlTimeConverter implements Converter<ControlTime> {

    @Override
    public ControlTime convert(DynamicObject dynamicObject) {
        ControlTime controlTime = new ControlTime();
        controlTime.setId((Long) dynamicObject.getPkValue());
        controlTime.setEnable(dynamicObject.getBoolean("enable"));
        controlTime.setSystemId((Long) dynamicObject.getDynamicObject("bodysys").getPkValue());
        controlTime.setControlPreTimeList(ConverterUtils.convert(ControlPreTime.class, dynamicObject.getDynamicObjectCollection("entryentity")));
        controlTime.setControlActTimeList(ConverterUtils.convert(ControlActTime.class, dynamicObject.getDynamicObjectCollection("entryentity_actual")));
        DynamicObjectCollection controlReportTypes = dynamicObject.getDynamicObjectCollection("controlledreporttype");
        // Controlled report type ids are set only when the multi-select collection has rows. Each
        // non-null row yields the id of its referenced base data.
        if(EmptyUtil.isNoEmpty(controlReportTypes)){
            List<Long> reportTypeIds = controlReportTypes.stream().filter(Objects::nonNull).map(o -> o.getLong("fbasedataid.id")).collect(Collectors.toList());
            controlTime.setControledReportTypeIds(reportTypeIds);
        }
        return controlTime;
    }
}

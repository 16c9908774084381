package kd.tmc.fpm.business.mvc.repository.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.mvc.converter.control.ControlTimeConverter;
import kd.tmc.fpm.business.mvc.repository.IControlRepository;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 控制相关数据仓库
 */
public class ControlRepository implements IControlRepository {

    /**
     * ControlTimeConverter 读取的表头、预占分录、实占分录与受控报表类型字段
     */
    private static final String CONTROL_TIME_FIELDS = "id,enable,bodysys,"
            + "entryentity.prebizbill,entryentity.pretime,entryentity.releasepretime,entryentity.cancelpretime,"
            + "entryentity_actual.actbizbill,entryentity_actual.acttime,entryentity_actual.releaseacttime,entryentity_actual.cancelacttime,"
            + "controlledreporttype.fbasedataid";

    @Override
    public List<ControlTime> loadControlTime(Long systemId, Boolean enable) {
        QFilter filter = new QFilter("bodysys.id", "=", systemId).and("enable", "=", enable);
        ControlTimeConverter converter = new ControlTimeConverter();
        return Arrays.stream(TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_EXECUTETIME, CONTROL_TIME_FIELDS, filter.toArray()))
                .map(converter::convert).collect(Collectors.toList());
    }
}

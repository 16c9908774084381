/*
 * Finds the first match with a light id-only query, then loads that object in full by primary key,
 * or returns null when nothing matches.
 */
package kd.tmc.fpm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 数据服务的便捷方法
 */
public class FpmDataServiceHelper {

    /**
     * 按条件取第一个对象的完整数据，没有时返回 null
     */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject found = TmcDataServiceHelper.loadSingle(entityName, "id", filters);
        return found == null ? null : TmcDataServiceHelper.loadSingle(found.getPkValue(), entityName);
    }
}

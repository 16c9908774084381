package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/** Stand-in for the host platform:  read-only query rows from the in-memory store. */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entityNumber);
        rows.addAll(Arrays.asList(TmcDataServiceHelper.load(entityNumber, selectFields, filters)));
        return rows;
    }
}

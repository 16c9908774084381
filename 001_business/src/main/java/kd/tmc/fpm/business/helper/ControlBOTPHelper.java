/*
 * Looks up a bill's direct source bills with a single query on the platform's bill link table.
 */
package kd.tmc.fpm.business.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.domain.model.control.ControlBOTPInfo;

/**
 * 单据的上下游关系（平台的单据关联记录 botp_billlink）
 */
public class ControlBOTPHelper {

    /**
     * 单据的直接上游单据，没有时为空列表
     */
    public static List<ControlBOTPInfo> findUpBill(String entityType, Long billId) {
        // Filters on the target side, so each returned link names a source entity and bill id;
        // several links give several entries, and duplicates are kept.
        QFilter filter = new QFilter("targetentity", "=", entityType).and("targetbillid", "=", billId);
        return QueryServiceHelper.query("botp_billlink", "sourceentity,sourcebillid", filter.toArray()).stream()
                .map(link -> new ControlBOTPInfo(link.getString("sourceentity"), link.getLong("sourcebillid")))
                .collect(Collectors.toList());
    }
}

/*
 * Tracks, for each report data id, a lock (pre-occupied) amount and an executed amount in two
 * separate maps. init seeds both maps from the report data, copy makes an independent pair of
 * maps, updateLockAmount accumulates signed deltas on the lock side only, and the getters read the
 * current values. Calling init again never overwrites an id already present, so deltas applied in
 * between survive.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.utils.CommonUtils;

/**
 * 控制时报表数据的占用额（预占）与执行额，按报表数据 id；校验在副本上进行，不影响上下文中的缓存
 */
public class ControlAmountCache {
    private final Map<Long, BigDecimal> lockAmountMap = new HashMap<>(16);
    private final Map<Long, BigDecimal> actAmountMap = new HashMap<>(16);

    /**
     * 缓存中还没有的报表数据取其当前的占用额与执行额；已有的保留，所以同一次校验中先校验的金额对后面的参数可见
     */
    public void init(List<ReportData> reportDataList, Long systemId) {
        for (ReportData reportData : reportDataList) {
            // putIfAbsent keeps a value already in the cache: if the cache holds 30 after a +30
            // delta and the report data still stores 0, the entry stays 30.
            lockAmountMap.putIfAbsent(reportData.getId(), CommonUtils.getValueIfNull(reportData.getLockAmt()));
            actAmountMap.putIfAbsent(reportData.getId(), CommonUtils.getValueIfNull(reportData.getActAmt()));
        }
    }

    public ControlAmountCache copy() {
        ControlAmountCache copy = new ControlAmountCache();
        // The maps are copied entry by entry; BigDecimal values are immutable and merge stores new
        // objects, so later updates on the copy leave this cache unchanged.
        copy.lockAmountMap.putAll(lockAmountMap);
        copy.actAmountMap.putAll(actAmountMap);
        return copy;
    }

    /**
     * 占用额加上 delta（负数为释放）
     */
    public void updateLockAmount(Long reportDataId, BigDecimal delta) {
        // An absent id starts at delta itself; an existing 100 with delta -40 becomes 60.
        // HashMap.merge throws NullPointerException for a null delta.
        lockAmountMap.merge(reportDataId, delta, BigDecimal::add);
    }

    public BigDecimal getLockAmount(Long reportDataId) {
        // An id never seeded or updated reads as zero, not null.
        return lockAmountMap.getOrDefault(reportDataId, BigDecimal.ZERO);
    }

    public BigDecimal getActAmount(Long reportDataId) {
        return actAmountMap.getOrDefault(reportDataId, BigDecimal.ZERO);
    }
}

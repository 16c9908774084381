/*
 * Collects one overall error text plus per-bill messages keyed by bill id.
 */
package kd.tmc.fpm.business.domain.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 控制结果：总的错误信息，及按单据 id 的错误信息
 */
public class ControlResult {
    private String errMsg;
    /**
     * A LinkedHashMap keeps insertion order; adding the same bill id again replaces its message
     * but keeps its original position.
     */
    private final Map<Long, String> errIdMsgInfo = new LinkedHashMap<>(4);

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Map<Long, String> getErrIdMsgInfo() {
        return errIdMsgInfo;
    }

    public void addErrMsg(Long billId, String errMsg) {
        errIdMsgInfo.put(billId, errMsg);
    }
}

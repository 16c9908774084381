/*
 * Immutable pair naming an upstream bill by entity type and bill id; both are set only by the
 * constructor and have no setters.
 */
package kd.tmc.fpm.business.domain.model.control;

/**
 * 上游单据
 */
public class ControlBOTPInfo {
    private String entityType;
    private Long billId;

    public String getEntityType() {
        return entityType;
    }

    public Long getBillId() {
        return billId;
    }

    public ControlBOTPInfo(String entityType, Long billId) {
        this.entityType = entityType;
        this.billId = billId;
    }
}

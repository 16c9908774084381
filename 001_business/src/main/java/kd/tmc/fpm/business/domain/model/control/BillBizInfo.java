/*
 * Mutable description of a business bill: its entity type, id, number, and the property/value
 * pairs used to match it. Values are read back by property name through getBizPropValue.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.util.List;
import java.util.Objects;

/**
 * 业务单据信息：实体类型、单据 id、单据编号与参与匹配的业务属性
 */
public class BillBizInfo {
    private String entityType;
    private Long billId;
    private String billNo;
    private List<BizProps> bizProps;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public List<BizProps> getBizProps() {
        return bizProps;
    }

    public void setBizProps(List<BizProps> bizProps) {
        this.bizProps = bizProps;
    }

    /**
     * 业务属性的值，没有该属性时返回 null
     */
    public Object getBizPropValue(String bizProp) {
        // Takes the first pair whose name equals bizProp, using null-safe equality. A missing
        // list, a missing property and a property whose value is null all return null, so a caller
        // cannot tell them apart.
        return bizProps == null ? null : bizProps.stream().filter(prop -> Objects.equals(prop.getBizProp(), bizProp)).findFirst().map(BizProps::getValue).orElse(null);
    }
}

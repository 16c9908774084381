/*
 * One named property of a business bill and its untyped value; BillBizInfo finds entries by
 * bizProp.
 */
package kd.tmc.fpm.business.domain.model.control;

/**
 * 业务单据的一个属性及其值
 */
public class BizProps {
    private String bizProp;
    private Object value;

    public String getBizProp() {
        return bizProp;
    }

    public void setBizProp(String bizProp) {
        this.bizProp = bizProp;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

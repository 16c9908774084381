/*
 * Mutable bean that ties one business bill (bizBill) to three lists of operation codes: the codes
 * that take a pre-occupation, the codes that release it and the codes that delete it. Each list is
 * stored and returned by reference and stays null until its setter is called.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.util.List;

/**
 * 预占执行时机：单据及其预占、预占释放、预占删除的操作编码
 */
public class ControlPreTime {
    private String bizBill;
    private List<String> preTime;
    private List<String> releasePreTime;
    private List<String> cancelPreTime;

    public String getBizBill() {
        return bizBill;
    }

    public void setBizBill(String bizBill) {
        this.bizBill = bizBill;
    }

    public List<String> getPreTime() {
        return preTime;
    }

    public void setPreTime(List<String> preTime) {
        this.preTime = preTime;
    }

    public List<String> getReleasePreTime() {
        return releasePreTime;
    }

    public void setReleasePreTime(List<String> releasePreTime) {
        this.releasePreTime = releasePreTime;
    }

    public List<String> getCancelPreTime() {
        return cancelPreTime;
    }

    public void setCancelPreTime(List<String> cancelPreTime) {
        this.cancelPreTime = cancelPreTime;
    }
}

/*
 * Mutable holder naming a business bill and three lists of operation codes: those that take up the
 * actual amount, those that release it, and those that delete it.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.util.List;

/**
 * 实占执行时机：单据及其实占、释放、删除的操作编码
 */
public class ControlActTime {
    private String bizBill;
    /**
     * Operation codes that trigger the take-up.
     */
    private List<String> actTime;
    /**
     * Operation codes that trigger the release.
     */
    private List<String> releaseActTime;
    /**
     * Operation codes that trigger the delete.
     */
    private List<String> cancelActTime;

    public String getBizBill() {
        return bizBill;
    }

    public void setBizBill(String bizBill) {
        this.bizBill = bizBill;
    }

    public List<String> getActTime() {
        return actTime;
    }

    public void setActTime(List<String> actTime) {
        this.actTime = actTime;
    }

    public List<String> getReleaseActTime() {
        return releaseActTime;
    }

    public void setReleaseActTime(List<String> releaseActTime) {
        this.releaseActTime = releaseActTime;
    }

    public List<String> getCancelActTime() {
        return cancelActTime;
    }

    public void setCancelActTime(List<String> cancelActTime) {
        this.cancelActTime = cancelActTime;
    }
}

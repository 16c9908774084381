/*
 * Mutable configuration bean for control timing in one system. It holds an enable flag, the
 * pre-occupation timings (ControlPreTime, one per bill) and the execution timings, plus the report
 * type ids that are under control. The timing lists are held by reference and stay null until set.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行时机配置
 */
public class ControlTime {
    private Long id;
    private boolean enable;
    private Long systemId;
    private List<ControlPreTime> controlPreTimeList;
    private List<ControlActTime> controlActTimeList;
    /**
     * Starts as an empty list, so callers can read it or add to it without a null check; the
     * setter can still replace it, null included.
     */
    private List<Long> controledReportTypeIds = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A primitive that reads false until setEnable is called.
     */
    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public List<ControlPreTime> getControlPreTimeList() {
        return controlPreTimeList;
    }

    public void setControlPreTimeList(List<ControlPreTime> controlPreTimeList) {
        this.controlPreTimeList = controlPreTimeList;
    }

    public List<ControlActTime> getControlActTimeList() {
        return controlActTimeList;
    }

    public void setControlActTimeList(List<ControlActTime> controlActTimeList) {
        this.controlActTimeList = controlActTimeList;
    }

    public List<Long> getControledReportTypeIds() {
        return controledReportTypeIds;
    }

    public void setControledReportTypeIds(List<Long> controledReportTypeIds) {
        this.controledReportTypeIds = controledReportTypeIds;
    }
}

/*
 * Models a plan adjustment bill as a plain data holder. It keeps the bill's id, number, status,
 * adjust type and system id, and the codes of its two page dimension types. It also holds the
 * change reports the bill touches and the adjustment sums for each page-dimension combination. No
 * method derives or validates anything; each getter returns exactly what its setter stored, lists
 * included by reference.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.util.List;

import kd.tmc.fpm.business.domain.enums.AdjustType;
import kd.tmc.fpm.business.domain.enums.BillStatus;

/**
 * 计划调整单：调整的报表及其变更数据、按页面维度组合的调整金额
 */
public class PlanChangeRecord {
    private Long id;
    private String number;
    private BillStatus status;
    private AdjustType adjustType;
    private Long systemId;
    private String pageDimensionType1;
    private String pageDimensionType2;
    /**
     * Each entry carries one report's id, its template and its changed rows.
     */
    private List<PlanChangeReport> changeReportList;
    /**
     * One entry per combination of currency and two custom page dimension members; the list itself
     * does not stop two entries from having equal key values.
     */
    private List<AdjustAmtInfo> adjustAmtInfoList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BillStatus getStatus() {
        return status;
    }

    public void setStatus(BillStatus status) {
        this.status = status;
    }

    public AdjustType getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(AdjustType adjustType) {
        this.adjustType = adjustType;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    /** 第一个页面维度的维度类型编码 */
    public String getPageDimensionType1() {
        return pageDimensionType1;
    }

    public void setPageDimensionType1(String pageDimensionType1) {
        this.pageDimensionType1 = pageDimensionType1;
    }

    /** 第二个页面维度的维度类型编码 */
    public String getPageDimensionType2() {
        return pageDimensionType2;
    }

    public void setPageDimensionType2(String pageDimensionType2) {
        this.pageDimensionType2 = pageDimensionType2;
    }

    public List<PlanChangeReport> getChangeReportList() {
        return changeReportList;
    }

    public void setChangeReportList(List<PlanChangeReport> changeReportList) {
        this.changeReportList = changeReportList;
    }

    public List<AdjustAmtInfo> getAdjustAmtInfoList() {
        return adjustAmtInfoList;
    }

    public void setAdjustAmtInfoList(List<AdjustAmtInfo> adjustAmtInfoList) {
        this.adjustAmtInfoList = adjustAmtInfoList;
    }
}

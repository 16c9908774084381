/*
 * Mutable bean describing where control applies: a system id, a period type id, the organizations
 * in scope, and whether control is rigid. orgIds is held by reference and stays null until set.
 * rigid is a primitive, so it reads false (flexible) until it is set.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.util.List;

/**
 * 控制策略：体系、期间类型（报表类型）与适用组织（为空时适用全部组织）；刚性控制超出可用余额时失败，柔性控制只预警
 */
public class ControlStrategy {
    private Long systemId;
    private Long periodTypeId;
    private List<Long> orgIds;
    private boolean rigid;

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public boolean isRigid() {
        return rigid;
    }

    public void setRigid(boolean rigid) {
        this.rigid = rigid;
    }
}

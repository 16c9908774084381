/*
 * Flags that tell a simple report load which extra properties to fetch. Every flag defaults to
 * false, so an unset DTO asks for the header only.
 */
package kd.tmc.fpm.business.mvc.repository.dto;

/**
 * 加载报表时需要的附带属性
 */
public class ReportNeedPropDTO {
    /**
     * When set, loadSimpleReport also attaches the template.
     */
    private boolean needTemplate;
    private boolean needAuditErId;
    private boolean needInformantErId;

    public boolean isNeedTemplate() {
        return needTemplate;
    }

    public void setNeedTemplate(boolean needTemplate) {
        this.needTemplate = needTemplate;
    }

    public boolean isNeedAuditErId() {
        return needAuditErId;
    }

    public void setNeedAuditErId(boolean needAuditErId) {
        this.needAuditErId = needAuditErId;
    }

    public boolean isNeedInformantErId() {
        return needInformantErId;
    }

    public void setNeedInformantErId(boolean needInformantErId) {
        this.needInformantErId = needInformantErId;
    }
}

/*
 * Describes a report template: its id, type, main-table flag, dimensions and per-account settings.
 * All are plain properties with no validation, and the reference fields stay null until set.
 */
package kd.tmc.fpm.business.domain.model.template;

import java.util.List;

import kd.tmc.fpm.business.domain.enums.TemplateType;

/**
 * 报表模板
 */
public class ReportTemplate {
    private Long id;
    private TemplateType templateType;
    /**
     * Defaults to false when never set.
     */
    private boolean mainTable;
    /**
     * May be null until set, so callers that iterate over it must check first.
     */
    private List<TemplateDim> allTemplateDim;
    /**
     * Each entry ties one account member to an input type and a formula, as defined in
     * TemplateAccountSetting.
     */
    private List<TemplateAccountSetting> accountSettings;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    public boolean isMainTable() {
        return mainTable;
    }

    public void setMainTable(boolean mainTable) {
        this.mainTable = mainTable;
    }

    public List<TemplateDim> getAllTemplateDim() {
        return allTemplateDim;
    }

    public void setAllTemplateDim(List<TemplateDim> allTemplateDim) {
        this.allTemplateDim = allTemplateDim;
    }

    public List<TemplateAccountSetting> getAccountSettings() {
        return accountSettings;
    }

    public void setAccountSettings(List<TemplateAccountSetting> accountSettings) {
        this.accountSettings = accountSettings;
    }
}

/*
 * Binds one account member id to its input type and a formula string, all stored as given.
 */
package kd.tmc.fpm.business.domain.model.template;

import kd.tmc.fpm.business.domain.enums.ReportInputType;

/**
 * 模板科目设置：科目成员的填报方式与公式
 */
public class TemplateAccountSetting {
    private Long accountMemId;
    private ReportInputType inputType;
    /**
     * Kept as raw text; nothing here parses it or checks that it is valid.
     */
    private String formula;

    public Long getAccountMemId() {
        return accountMemId;
    }

    public void setAccountMemId(Long accountMemId) {
        this.accountMemId = accountMemId;
    }

    public ReportInputType getInputType() {
        return inputType;
    }

    public void setInputType(ReportInputType inputType) {
        this.inputType = inputType;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}

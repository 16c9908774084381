package kd.tmc.fpm.business.mvc.repository.dto;

/**
 * 加载报表时需要的附带属性
 */
public class ReportNeedPropDTO {
    private boolean needTemplate;

    public boolean isNeedTemplate() {
        return needTemplate;
    }

    public void setNeedTemplate(boolean needTemplate) {
        this.needTemplate = needTemplate;
    }
}

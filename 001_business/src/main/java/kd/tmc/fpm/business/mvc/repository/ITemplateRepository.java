/*
 * Loads the report templates for a list of template ids in one call.
 */
package kd.tmc.fpm.business.mvc.repository;

import java.util.List;

import kd.tmc.fpm.business.domain.model.template.ReportTemplate;

/**
 * 报表模板数据仓库
 */
public interface ITemplateRepository {

    List<ReportTemplate> loadTemplate(List<Long> templateIds);
}

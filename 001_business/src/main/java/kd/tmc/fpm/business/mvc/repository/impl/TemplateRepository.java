/*
 * Loads full template objects for the given ids through the template entity's metadata and
 * converts each one into a ReportTemplate.
 */
package kd.tmc.fpm.business.mvc.repository.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.mvc.converter.TemplatePOConverter;
import kd.tmc.fpm.business.mvc.repository.ITemplateRepository;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 报表模板数据仓库
 */
public class TemplateRepository implements ITemplateRepository {

    @Override
    public List<ReportTemplate> loadTemplate(List<Long> templateIds) {
        // Each loaded object becomes one ReportTemplate; the id list is passed as an Object array.
        return Arrays.stream(TmcDataServiceHelper.load(templateIds.toArray(), MetadataServiceHelper.getDataEntityType(FpmEntityConst.ENTITY_FPM_TEMPLATE)))
                .map(TemplatePOConverter::convertToTemplate).collect(Collectors.toList());
    }
}

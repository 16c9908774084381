/*
 * Builds a ReportTemplate from a loaded fpm_template object. It sets the header flags and type,
 * one TemplateDim per dimentry row with its member scope ids, and one TemplateAccountSetting per
 * accountentry row. Both lists keep the entry row order.
 */
package kd.tmc.fpm.business.mvc.converter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportInputType;
import kd.tmc.fpm.business.domain.enums.TemplateType;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateAccountSetting;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;

/**
 * 报表模板（fpm_template）持久化对象->模板模型
 */
public class TemplatePOConverter {

    /**
     * 模板维度来自分录 dimentry（维度、成员范围），科目设置来自分录 accountentry
     */
    public static ReportTemplate convertToTemplate(DynamicObject templateDy) {
        ReportTemplate template = new ReportTemplate();
        template.setId(templateDy.getLong("id"));
        template.setMainTable(templateDy.getBoolean("maintable"));
        // The template type is matched by enum constant name, so a null or unknown value leaves it
        // null.
        template.setTemplateType(Arrays.stream(TemplateType.values())
                .filter(type -> type.name().equals(templateDy.getString("templatetype"))).findFirst().orElse(null));
        template.setAllTemplateDim(templateDy.getDynamicObjectCollection("dimentry").stream().map(row -> {
            TemplateDim dim = new TemplateDim();
            dim.setDimensionId(row.getLong("dimension.id"));
            // Dimension type and detail dimension type are looked up by the numbers stored on the
            // referenced dimension.
            dim.setDimType(DimensionType.getDimsionByNumber(row.getString("dimension.dimtype")));
            dim.setDetailDimType(DetailDimType.getByNumber(row.getString("dimension.detaildimtype")));
            // Member scope is a multi-select base-data field. Each selected row contributes its
            // fbasedataid id, and an empty selection gives an empty list.
            List<Long> memberScope = row.getDynamicObjectCollection("memberscope").stream()
                    .map(member -> member.getLong("fbasedataid.id")).collect(Collectors.toList());
            dim.setMemberScope(memberScope);
            return dim;
        }).collect(Collectors.toList()));
        template.setAccountSettings(templateDy.getDynamicObjectCollection("accountentry").stream().map(row -> {
            TemplateAccountSetting setting = new TemplateAccountSetting();
            setting.setAccountMemId(row.getLong("account.id"));
            // Input type is matched by enum name in the same way, so an unmatched value becomes
            // null.
            setting.setInputType(Arrays.stream(ReportInputType.values())
                    .filter(type -> type.name().equals(row.getString("inputtype"))).findFirst().orElse(null));
            setting.setFormula(row.getString("formula"));
            return setting;
        }).collect(Collectors.toList()));
        return template;
    }
}

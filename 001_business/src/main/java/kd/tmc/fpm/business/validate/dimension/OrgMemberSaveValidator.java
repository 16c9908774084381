/*
 * Validates saves of organization members. For an existing member, it rejects the save when
 * fpm_report rows use the member, or one of its direct children, as reportorg. For a new member,
 * it rejects the save when the chosen parent already has such rows. It also checks the enable and
 * disable date pair, which getSelector adds to the loaded fields so that validate can read them.
 * Each error is attached to its entity with addErrorMessage, so one entity can collect several
 * messages.
 */
package kd.tmc.fpm.business.validate.dimension;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 组织成员保存校验器
 *
 */
public class OrgMemberSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Appends the two date fields to the base selection, so that the getDate calls in validate
     * find loaded values.
     */
    @Override
    public  List<String> getSelector(){
        List<String> selector = super.getSelector();
        selector.add("enabledate");
        selector.add("disabledate");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // A non-null primary key is treated as an update of an existing member and a null key
            // as a new one, so at most one of the two branches below runs.
            Object pkValue = dataEntity.getPkValue();
            //修改时，判断有没关联的数据
            if (Objects.nonNull(pkValue)) {
                // These report checks run on every update of an existing member, whatever field
                // was changed.
                Long id = Long.valueOf(pkValue.toString());
                int reportNums =
                        TmcDataServiceHelper.count("fpm_report", new QFilter[]{new QFilter("reportorg", "=", id)});
                if(reportNums > 0){
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("存在关联的计划编制单据或汇总处理单据，不允许调整上级。","OrgMemberSaveValidator_0","tmc-fpm-business",new Object[0]));
                }
                // Only direct children are loaded (parent = id), so reports on deeper descendants
                // are not counted here.
                DynamicObject[] childMembers = TmcDataServiceHelper.load("fpm_member", "id", new QFilter[]{new QFilter("parent", "=", id)});
                if(childMembers.length > 0){
                    // The child ids feed an "in" filter. For example, children 11 and 12 with one
                    // report on 12 give reportNums 1 and a second message, in addition to any
                    // message from the member's own check.
                    List<Long> ids = Arrays.stream(childMembers).map(item -> Long.valueOf(item.getPkValue().toString())).collect(Collectors.toList());
                    reportNums =
                            TmcDataServiceHelper.count("fpm_report", new QFilter[]{new QFilter("reportorg", "in", ids)});

                    if(reportNums > 0){
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("存在关联的计划编制单据或汇总处理单据，不允许调整上级。","OrgMemberSaveValidator_1","tmc-fpm-business",new Object[0]));
                    }
                }

            }

            //新增时，父节点关联了数据，不允许创建下级
            if (Objects.isNull(pkValue)) {
                // A new member without a parent skips the report check entirely.
                DynamicObject parentObj = dataEntity.getDynamicObject("parent");
                if (Objects.nonNull(parentObj)) {
                    Long id = Long.valueOf(parentObj.getPkValue().toString());
                    int reportNums =
                            TmcDataServiceHelper.count("fpm_report", new QFilter[]{new QFilter("reportorg", "=", id)});
                    if(reportNums > 0){
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("存在关联的计划编制单据或汇总处理单据，不允许创建下级组织。","OrgMemberSaveValidator_2",
                                "tmc-fpm-business",new Object[0]));
                    }
                }
            }

            Date enableDate = dataEntity.getDate("enabledate");
            Date disableDate = dataEntity.getDate("disabledate");

            // A disable date alone requires an enable date. Equal dates pass because only a
            // negative compareTo fails: a disable date one day before the enable date is rejected,
            // while the same day is accepted.
            if (disableDate != null) {
               if(enableDate == null){
                   addErrorMessage(extendedDataEntity, ResManager.loadKDString("设置失效日期时，启用日期不能为空","OrgMemberSaveValidator_3",
                           "tmc-fpm-business",new Object[0]));
               } else if(disableDate.compareTo(enableDate) < 0){
                   addErrorMessage(extendedDataEntity, ResManager.loadKDString("失效日期必须不小于启用日期","OrgMemberSaveValidator_4",
                           "tmc-fpm-business",new Object[0]));
               }
            }
        }
    }

}

/*
 * Writes one ReportData into the report entry DynamicObject given at construction. The entity type
 * name decides whether that object is filled as the main dimension entry or as a detail entry. For
 * a main entry, convert sets the system, amounts and flags. It then walks the parallel dimension
 * and value lists, mapping ordinary dimensions to fields through
 * ReportPoConverter.TYPE_MAPPING_MAP and spreading custom dimensions over extmem1 to extmem3. For
 * a detail entry only detail dimensions are written, with Date values of extra fields stored as
 * epoch milliseconds. The same DynamicObject is mutated and returned, so fields not set here keep
 * their earlier values.
 */
package kd.tmc.fpm.business.mvc.converter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.report.EntryReportData;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.converter.control.IConverter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 报表数据->分录动态对象
 */
public class ReportDataDynamicEntryConverter implements IConverter<DynamicObject, EntryReportData> {
    /**
     * 目标动态对象
     */
    private DynamicObject entryDy;
    /**
     * 是否为主实体
     * true为主表主实体
     * false为附表明细实体
     */
    private boolean mainEntry;

    /**
     * Leaves entryDy unset; convert needs a target object, which only the one-argument constructor
     * supplies.
     */
    public ReportDataDynamicEntryConverter() {
    }

    /**
     * 给定一个动态对象
     *
     * @param dynamicObject 目标分录动态对象
     */
    public ReportDataDynamicEntryConverter(DynamicObject dynamicObject) {
        this.entryDy = dynamicObject;
        // Main mode is chosen only by an exact match of the entity name maindimentry; every other
        // entity type takes the detail path.
        this.mainEntry = Objects.equals(this.entryDy.getDataEntityType().getName(), "maindimentry");
    }

    @Override
    public DynamicObject convert(EntryReportData entryReportData) {
        ReportData reportData = entryReportData.getReportData();
        if (mainEntry) {
            // Only the main entry receives the system id; the detail path does not write it.
            entryDy.set("system", entryReportData.getSystemId());
            convertMainEntry(reportData);
            return entryDy;
        }
        convertDetailEntry(reportData);
        return entryDy;
    }

    /**
     * 将报表数据转换成:主表主实体动态对象
     *
     * @param reportData
     */
    private void convertMainEntry(ReportData reportData) {
        entryDy.set("id", reportData.getId());
        entryDy.set("orgplanamt", reportData.getOriginalPlanAmt());
        entryDy.set("reportplanamt", reportData.getReportPlanAmt());
        entryDy.set("planreferenceamt", reportData.getPlanReferenceAmt());
        entryDy.set("planamt", reportData.getPlanAmt());
        entryDy.set("realamt", reportData.getActAmt());
        entryDy.set("lockamt", reportData.getLockAmt());
        entryDy.set("version", reportData.getVersion());
        entryDy.set("origindatarow", reportData.getRow());
        entryDy.set("origindatacol", reportData.getCol());
        entryDy.set("effectflag", reportData.isEffectFlag());
        entryDy.set("offsetamt", reportData.getOffsetAmt());
        entryDy.set("entryreportperiod", reportData.getReportPeriodId());
        // The main-table flag is stored as the string "1" or "0", and a missing amount unit as an
        // empty string rather than null.
        entryDy.set("maintable", reportData.isMainTable() ? "1" : "0");
        entryDy.set("amountunit", Objects.isNull(reportData.getAmountUnit()) ? "" : reportData.getAmountUnit().getNumber());
        //处理智能填列属性
        if (CollectionUtils.isNotEmpty(reportData.getSourceIdList())) {
            // The smart-fill flag is only ever set to true here; a null or empty source list
            // leaves any existing value in place.
            entryDy.set("smartgelflag", Boolean.TRUE);
        }
        processMainDim(reportData);
    }

    /**
     * 为主实体填充维度信息,跳过度量维和明细维
     */
    private void processMainDim(ReportData reportData) {
        List<TemplateDim> dimList = reportData.getDimList();
        List<Object> dimValList = reportData.getDimValList();
        // dimList and dimValList are read in step by index, so dimension i takes
        // dimValList.get(i), and the value list must be at least as long as the dimension list.
        for (int i = 0; i < dimList.size(); i++) {
            TemplateDim templateDim = dimList.get(i);
            DimensionType dimType = templateDim.getDimType();
            // Metric and detail dimensions have no column on the main entry; detail dimensions are
            // written by convertDetailEntry instead.
            if (dimType.isMetric() || dimType.isDetailDim()) {
                continue;
            }
            Object value = dimValList.get(i);
            if (dimType.isCustomDim()) {
                //自定义维填入extmem1~extmem3,使用特殊方式处理
                fillCustomDimVal(value, templateDim);
            } else {
                String entrySignByDimType = getEntrySignByDimType(dimType.getNumber());
                // A dimension type with no mapped field is skipped without error.
                if (StringUtils.isEmpty(entrySignByDimType)) {
                    continue;
                }
                entryDy.set(entrySignByDimType, value);
            }
        }
    }

    private static String getEntrySignByDimType(String number) {
        return ReportPoConverter.TYPE_MAPPING_MAP.get(number);
    }

    /**
     * Places one custom dimension value into one of the three extmem slots, reusing a slot that
     * already belongs to this dimension when possible. Example: extmem1 holds member 10, extmem2
     * is empty, and the value is 20. If 10 is in this dimension's member scope, extmem1 becomes
     * 20. Otherwise extmem2 becomes 20.
     */
    private void fillCustomDimVal(Object value, TemplateDim templateDim) {
        DynamicObject extMemOne = entryDy.getDynamicObject("extmem1");
        DynamicObject extMemTwo = entryDy.getDynamicObject("extmem2");
        DynamicObject extMemThree = entryDy.getDynamicObject("extmem3");
        Set<Object> filledMemberIds = new HashSet<>();
        Map<String, DynamicObject> nonNullMemMap = new HashMap<>(3);
        if (EmptyUtil.isNoEmpty(extMemOne)) {
            filledMemberIds.add(extMemOne.getPkValue());
            nonNullMemMap.put("extmem1", extMemOne);
        }
        if (EmptyUtil.isNoEmpty(extMemTwo)) {
            filledMemberIds.add(extMemTwo.getPkValue());
            nonNullMemMap.put("extmem2", extMemTwo);
        }
        if (EmptyUtil.isNoEmpty(extMemThree)) {
            filledMemberIds.add(extMemThree.getPkValue());
            nonNullMemMap.put("extmem3", extMemThree);
        }
        // A value already held in any slot is not written a second time.
        if (filledMemberIds.contains(value)) {
            return;
        }
        // The new fpm_member object carries only the id taken from the value.
        DynamicObject dynamicObject = TmcDataServiceHelper.newDynamicObject("fpm_member");
        dynamicObject.set("id", value);
        for (Map.Entry<String, DynamicObject> entry : nonNullMemMap.entrySet()) {
            DynamicObject extMem = entry.getValue();
            // A filled slot whose member lies in this dimension's member scope is treated as this
            // dimension's slot and is overwritten.
            if (templateDim.getMemberScope().contains((Long) extMem.getPkValue())) {
                entryDy.set(entry.getKey(), dynamicObject);
                return;
            }
        }
        //如果对应维字段为空则依次填入
        if (EmptyUtil.isEmpty(extMemOne)) {
            entryDy.set("extmem1", dynamicObject);
        } else if (EmptyUtil.isEmpty(extMemTwo)) {
            entryDy.set("extmem2", dynamicObject);
        } else if (EmptyUtil.isEmpty(extMemThree)) {
            entryDy.set("extmem3", dynamicObject);
        }
    }

    /**
     * 将报表数据转换成:附表明细实体动态对象
     *
     * @param reportData
     */
    private void convertDetailEntry(ReportData reportData) {
        List<TemplateDim> dimList = reportData.getDimList();
        List<Object> dimValList = reportData.getDimValList();
        // maindimdataid ties the detail row to its main data row by the report data id.
        entryDy.set("maindimdataid", reportData.getId());
        entryDy.set("remark", reportData.getRemark());
        for (int i = 0; i < dimList.size(); i++) {
            TemplateDim templateDim = dimList.get(i);
            DimensionType dimType = templateDim.getDimType();
            if (!dimType.isDetailDim()) {
                continue;
            }
            DetailDimType detailDimType = templateDim.getDetailDimType();
            // The field name is looked up by the detail dimension type number, in the same map
            // used for main dimensions.
            String entrySignByDimType = getEntrySignByDimType(detailDimType.getNumber());
            if (EmptyUtil.isEmpty(entrySignByDimType)) {
                continue;
            }
            Object value = dimValList.get(i);
            if (detailDimType.isExtraField()) {
                fillExtraField(value, entrySignByDimType);
            } else {
                entryDy.set(entrySignByDimType, value);
            }
        }

    }

    private void fillExtraField(Object value, String entrySignByDimType) {
        if (value instanceof Date) {
            // Dates become epoch milliseconds; for example, new Date(12345L) is stored as 12345.
            // ReportChangeDataConverter parses such a value back into a Date for DATE members.
            value = ((Date) value).getTime();
        }
        entryDy.set(entrySignByDimType, value);
    }
}

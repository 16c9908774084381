/*
 * Builds one main-dimension entry row of an "fpm_report" dynamic object from a
 * MainEntryReportData. convert creates the parent and its row, then fillEntry writes the plain
 * fields first. It then walks the template dimensions together with their values. Metric and
 * detail dimensions are skipped, custom dimension values go into one of three extmem slots, and
 * every other type is written to an "_id" field named through ReportPoConverter.TYPE_MAPPING_MAP.
 */
package kd.tmc.fpm.business.mvc.converter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.sumplan.MainEntryReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.converter.control.IConverter;
import kd.tmc.fpm.common.helper.StringHelper;

/**
 * @Description 动态实体ReportData的主维度实体转换器
 */
public class MainEntryReportDataDynamicConverter implements IConverter<DynamicObject, MainEntryReportData> {
    @Override
    public DynamicObject convert(MainEntryReportData reportData) {
        // A null input gives null rather than an empty row.
        if(Objects.isNull(reportData)) {
            return null;
        }
        // Only the new row in the maindimentry collection is returned; its parent is a newly
        // created report object.
        DynamicObject mainDimEntry = getDynamicObject();
        fillEntry(mainDimEntry, reportData);
        return mainDimEntry;
    }

    private void fillEntry(DynamicObject mainEntry, MainEntryReportData reportData) {
        fillMainEntry(mainEntry, reportData);

        List<TemplateDim> dimList = reportData.getDimList();
        List<Object> dimValList = reportData.getDimValList();
        // dimList and dimValList are read by the same index, so the value list must hold at least
        // as many items as the dimension list; extra values are ignored.
        for(int i = 0; i < dimList.size(); i++) {
            TemplateDim templateDim = dimList.get(i);
            Object value = dimValList.get(i);
            DimensionType dimType = templateDim.getDimType();
            // Metric and detail dimensions have no field on this row and are passed over.
            if(DimensionType.METRIC.getNumber().equals(dimType.getNumber())
            || Objects.equals(DimensionType.DETAILDIM.getNumber(), dimType.getNumber())){
                continue;
            }
            if(DimensionType.CUSTOM.getNumber().equals(dimType.getNumber())) {
                fillCustomDimVal(mainEntry, value, templateDim);
            }else {
                String entrySignByDimType = getEntrySignByDimType(dimType.getNumber());
                // A type with no mapping writes nothing, so its value is dropped; if the map gave
                // "x", the field set would be "x_id".
                if(!StringUtils.isEmpty(entrySignByDimType)) {
                    mainEntry.set(String.join("_", entrySignByDimType, "id"), value);
                }
            }
        }
    }

    private void fillCustomDimVal(DynamicObject entryDy, Object value, TemplateDim templateDim) {
        DynamicObject extMemOne = entryDy.getDynamicObject("extmem1");
        DynamicObject extMemTwo = entryDy.getDynamicObject("extmem2");
        DynamicObject extMemThree = entryDy.getDynamicObject("extmem3");

        // filledMemberIds lets a member already placed in any slot be ignored; nonNullMemMap keeps
        // only the filled slots for the scope check below.
        Set<Object> filledMemberIds = new HashSet<>();
        Map<String, DynamicObject> nonNullMemMap = new HashMap<>(3);
        if(EmptyUtil.isNoEmpty(extMemOne)) {
            filledMemberIds.add(extMemOne.getPkValue());
            nonNullMemMap.put("extmem1", extMemOne);
        }
        if(EmptyUtil.isNoEmpty(extMemTwo)) {
            filledMemberIds.add(extMemTwo.getPkValue());
            nonNullMemMap.put("extmem2", extMemTwo);
        }
        if(EmptyUtil.isNoEmpty(extMemThree)) {
            filledMemberIds.add(extMemThree.getPkValue());
            nonNullMemMap.put("extmem3", extMemThree);
        }

        // A value equal to a primary key already in a slot is skipped, so the same member is not
        // stored twice.
        if(filledMemberIds.contains(value)) {
            return;
        }
        // The slot receives an fpm_member object that carries only the id, not the raw value.
        DynamicObject dynamicObject = TmcDataServiceHelper.newDynamicObject("fpm_member");
        dynamicObject.set("id", value);

        // A filled slot whose current member lies in this dimension's member scope is overwritten,
        // so one dimension keeps one slot. Slots are checked in HashMap order, not slot-number
        // order, and the cast needs the key to be a Long.
        for(Map.Entry<String, DynamicObject> entry : nonNullMemMap.entrySet()) {
            DynamicObject extMem = entry.getValue();
            if(templateDim.getMemberScope().contains((Long) extMem.getPkValue())) {
                entryDy.set(entry.getKey(), dynamicObject);
                return ;
            }
        }

        // Otherwise the first empty slot is used in the order extmem1, extmem2, extmem3. For
        // example, with extmem1 holding member 10 outside this scope, value 20 goes to extmem2.
        // When all three are filled and none matches the scope, the value is dropped.
        if(EmptyUtil.isEmpty(extMemOne)) {
            entryDy.set("extmem1", dynamicObject);
        } else if(EmptyUtil.isEmpty(extMemTwo)) {
            entryDy.set("extmem2", dynamicObject);
        } else if(EmptyUtil.isEmpty(extMemThree)) {
            entryDy.set("extmem3", dynamicObject);
        }
    }

    /**
     * Gives null for a type number not in the map, which fillEntry treats as having no field.
     */
    private static String getEntrySignByDimType(String number) {
        return ReportPoConverter.TYPE_MAPPING_MAP.get(number);
    }

    private void fillMainEntry(DynamicObject mainEntry, MainEntryReportData reportData) {
        mainEntry.set("id", reportData.getId());
        mainEntry.set(String.join("_", "system", "id"), reportData.getSystemId());
        mainEntry.set("orgplanamt", reportData.getOriginalPlanAmt());
        mainEntry.set("reportplanamt", reportData.getReportPlanAmt());
        mainEntry.set("planreferenceamt", reportData.getPlanReferenceAmt());
        mainEntry.set("planamt", reportData.getPlanAmt());
        mainEntry.set("realamt", reportData.getActAmt());
        mainEntry.set("lockamt", reportData.getLockAmt());
        mainEntry.set("version", reportData.getVersion());
        mainEntry.set("origindatarow", reportData.getRow());
        mainEntry.set("origindatacol", reportData.getCol());
        mainEntry.set("effectflag", reportData.isEffectFlag());
        mainEntry.set("offsetamt", reportData.getOffsetAmt());
        mainEntry.set(String.join("_", "entryreportperiod", "id"), reportData.getReportPeriodId());
        // The main-table flag is stored as "1" or "0", and a missing amount unit as an empty
        // string.
        mainEntry.set("maintable", reportData.isMainTable() ? "1" : "0");
        mainEntry.set("amountunit", reportData.getAmountUnit() == null ? "":reportData.getAmountUnit().getNumber());
        // For example, source ids [101, 202] become "101,202" in sourceid_tag, and sourceid gets
        // StringHelper.subString of that text with limit 50 and separator ",". Without a list,
        // both fields get a single space.
        if (reportData.getSourceIdList() != null) {
            String sourceIdStr = String.join(",", reportData.getSourceIdList().stream().map(item -> item.toString()).collect(Collectors.toList()));
            mainEntry.set("sourceid_tag", sourceIdStr);
            mainEntry.set("sourceid", StringHelper.subString(sourceIdStr, 50, new String[]{","}));
        } else {
            mainEntry.set("sourceid", " ");
            mainEntry.set("sourceid_tag", " ");
        }

    }

    private DynamicObject getDynamicObject() {
        DynamicObject dynamicObject = TmcDataServiceHelper.newDynamicObject("fpm_report");
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("maindimentry");
        return dynamicObjectCollection.addNew();
    }
}

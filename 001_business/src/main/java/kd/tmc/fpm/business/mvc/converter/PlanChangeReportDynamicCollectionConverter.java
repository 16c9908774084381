/*
 * Writes a list of plan change reports into an "fpm_reportplan_adjust" dynamic object. The stored
 * record is loaded by the list's record id when it exists, and a new one is created otherwise. The
 * main, detail and aux entry collections are kept in step with the ReportChangeData items: rows
 * for data no longer present are removed, and dirty items are added, updated or deleted, with
 * their dimension values spread over main and detail fields. The adjust entry collection is then
 * cleared and rebuilt from the adjust amount list. Main, detail and aux rows of one item are
 * linked by that item's id.
 */
package kd.tmc.fpm.business.mvc.converter;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.constant.ReportConstant;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.report.AdjustAmtInfo;
import kd.tmc.fpm.business.domain.model.report.ListPlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.PlanChangeReport;
import kd.tmc.fpm.business.domain.model.report.ReportChangeData;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.converter.control.IConverter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * @Description 动态实体PlanChangeReport集合转换
 */
public class PlanChangeReportDynamicCollectionConverter implements IConverter<DynamicObject, ListPlanChangeReport> {

    @Override
    public DynamicObject convert(ListPlanChangeReport listPlanChangeReport) {
        // The record is loaded or created before any entry is touched, so existing rows can be
        // matched by id.
        DynamicObject dynamicObject = getChangeRecord(listPlanChangeReport.getRecordId());
        List<PlanChangeReport> reportList = listPlanChangeReport.getReportList();

        fillMainAndDetailEntryData(dynamicObject, reportList);
        fillAdjustAmountInfoEntryData(dynamicObject, listPlanChangeReport.getAdjustAmtInfoList());

        return dynamicObject;
    }

    private void fillAdjustAmountInfoEntryData(DynamicObject dynamicObject, List<AdjustAmtInfo> adjustAmtInfoList) {
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("adjust_entryentity");
        // The collection is always cleared first, so a null or empty list leaves no adjust rows
        // and a full list replaces all old ones.
        clearEntry(dynamicObjectCollection);

        if(CollectionUtils.isEmpty(adjustAmtInfoList)) {
            return;
        }
        for(AdjustAmtInfo adjustAmtInfo : adjustAmtInfoList) {
            // Each AdjustAmtInfo gives one row, keyed by its currency and two custom page members;
            // the amount unit is stored by its number.
            DynamicObject amtAdjustInfoEntry = dynamicObjectCollection.addNew();
            amtAdjustInfoEntry.set("adjust_currency", adjustAmtInfo.getCombinationKey().getCurrencyId());
            amtAdjustInfoEntry.set("adjust_custompage1", adjustAmtInfo.getCombinationKey().getCustomPageDimensionMember1());
            amtAdjustInfoEntry.set("adjust_custompage2", adjustAmtInfo.getCombinationKey().getCustomPageDimensionMember2());
            amtAdjustInfoEntry.set("adjust_amtunit", adjustAmtInfo.getAmountUnit().getNumber());
            amtAdjustInfoEntry.set("adjust_adjustsumamtin", adjustAmtInfo.getAdjustSumAmtIn());
            amtAdjustInfoEntry.set("adjust_adjustsumamtout", adjustAmtInfo.getAdjustSumAmtOut());
            amtAdjustInfoEntry.set("adjust_adjustsumamtbal", adjustAmtInfo.getAdjustSumAmtBal());
        }
    }

    private void clearEntry(DynamicObjectCollection... dynamicObjectCollections) {
        // Only a null array is guarded; each collection passed must itself be non-null.
        if(Objects.isNull(dynamicObjectCollections)) {
            return;
        }
        for(DynamicObjectCollection dynamicObjectCollection : dynamicObjectCollections) {
            dynamicObjectCollection.clear();
        }
    }

    private void fillMainAndDetailEntryData(DynamicObject dynamicObject, List<PlanChangeReport> reportList) {
        DynamicObjectCollection mainDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("main_entryentity");
        DynamicObjectCollection detailDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("detail_entryentity");
        DynamicObjectCollection auxDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("auxentry");
        // Both lookup maps are built from the rows as loaded, before any removal, and
        // Collectors.toMap throws IllegalStateException if two rows share a key. Main rows are
        // keyed by primary key, and detail rows by the report data id they point to.
        Map<Object, DynamicObject> mainEntryDataMappingMap = mainDynamicObjectCollection.stream().collect(Collectors.toMap(o -> o.getPkValue(), Function.identity()));
        Map<Long, DynamicObject> detailEntryDataMappingMap = detailDynamicObjectCollection.stream().collect(Collectors.toMap(o -> o.getLong("detail_maindimdataid"), Function.identity()));

        // With no reports the method returns before removing anything, so existing rows stay as
        // they were.
        if(CollectionUtils.isEmpty(reportList)) {
            return;
        }
        // Only ReportChangeData items are handled; any other ReportData in the reports is ignored.
        List<ReportChangeData> reportChangeDataList = reportList.stream()
                .flatMap(report->report.getReportDataList().stream())
                .filter(ReportChangeData.class::isInstance)
                .map(reportData -> (ReportChangeData)reportData)
                .collect(Collectors.toList());
        Set<Long> reportDataIdSet = reportChangeDataList.stream().map(ReportData::getId).collect(Collectors.toSet());
        // Rows whose report data id is not among the incoming items are dropped from all three
        // collections. The lookup maps still hold those rows, but they are only queried with ids
        // from the set, so the stale keys are never hit.
        removeEntryDataIfNotInReportDataList(mainDynamicObjectCollection, "id", reportDataIdSet);
        removeEntryDataIfNotInReportDataList(detailDynamicObjectCollection, "detail_maindimdataid", reportDataIdSet);
        removeEntryDataIfNotInReportDataList(auxDynamicObjectCollection, "aux_reportdataid", reportDataIdSet);

        for(ReportChangeData reportChangeData : reportChangeDataList) {
            // Items not marked dirty, including ones with a null flag, leave their rows untouched.
            if(reportChangeData.isDirty() != null && reportChangeData.isDirty()) {
                DynamicObject mainEntry = null;
                DynamicObject detailEntry = null;
                // An id not found on a main row, including the null id of new data, gets a new
                // main row and a new detail row together; otherwise both existing rows are reused.
                if(!mainEntryDataMappingMap.containsKey(reportChangeData.getId())) {
                    mainEntry = mainDynamicObjectCollection.addNew();
                    detailEntry = detailDynamicObjectCollection.addNew();
                } else {
                    mainEntry = mainEntryDataMappingMap.get(reportChangeData.getId());
                    detailEntry = detailEntryDataMappingMap.get(reportChangeData.getId());
                }

                // Deletion removes the main and detail rows, including ones just added above, and
                // the aux rows of that data.
                if(reportChangeData.isDelete()) {
                    mainDynamicObjectCollection.remove(mainEntry);
                    detailDynamicObjectCollection.remove(detailEntry);
                    auxDynamicObjectCollection.removeIf(aux -> Objects.equals(aux.getLong("aux_reportdataid"), reportChangeData.getId()));
                    continue;
                }

                // The main row is filled first because fillMainEntryField assigns an id to data
                // without one. The detail row and the aux rows then use that id.
                fillMainEntryField(dynamicObject, reportChangeData, mainEntry);
                fillDetailEntryField(dynamicObject, reportChangeData, detailEntry);

                List<TemplateDim> dimList = reportChangeData.getDimList();
                List<Object> dimValList = reportChangeData.getDimValList();
                Object value = null;
                for(int i = 0; i < dimList.size(); i++) {
                    TemplateDim templateDim = dimList.get(i);
                    value = dimValList.get(i);
                    DimensionType dimType = templateDim.getDimType();
                    // A detail dimension goes to the detail row field that
                    // ReportConstant.TYPE_MAPPING_MAP gives for its detail type; a type without a
                    // mapping is skipped.
                    if (DimensionType.DETAILDIM.getNumber().equals(dimType.getNumber())) {
                        DetailDimType detailDimType = templateDim.getDetailDimType();
                        if(ReportConstant.TYPE_MAPPING_MAP.get(detailDimType.getNumber()) != null){
                            //日期序列存储取时间戳
                            if(DetailDimType.isExtraField(detailDimType) && (value instanceof Date)){
                                value = ((Date) value).getTime();
                            }
                            detailEntry.set(ReportConstant.TYPE_MAPPING_MAP.get(detailDimType.getNumber()), value);
                        }
                    }
                    else if (DimensionType.CUSTOM.getNumber().equals(dimType.getNumber())) {
                        // Custom dimension values fill main_extmem1 to main_extmem3 with the raw
                        // value. Unlike the report row converter, there is no member-scope
                        // replacement here.
                        DynamicObject extmemOne = mainEntry.getDynamicObject("main_extmem1");
                        DynamicObject extmemTwo = mainEntry.getDynamicObject("main_extmem2");
                        DynamicObject extmemThree = mainEntry.getDynamicObject("main_extmem3");

                        Set<Object> filledMemberIds = new HashSet<>();
                        if(Objects.nonNull(extmemOne)) {
                            filledMemberIds.add(extmemOne.getPkValue());
                        }
                        if(Objects.nonNull(extmemTwo)) {
                            filledMemberIds.add(extmemTwo.getPkValue());
                        }
                        if(Objects.nonNull(extmemThree)) {
                            filledMemberIds.add(extmemThree.getPkValue());
                        }

                        // A value already in a slot is skipped. continue moves on to the next
                        // dimension, not the next item, so aux rows are still filled.
                        if(filledMemberIds.contains(value)) {
                            continue;
                        }

                        // The first empty slot takes the value; when all three are filled, the
                        // value is dropped.
                        if(Objects.isNull(extmemOne)) {
                            mainEntry.set("main_extmem1", value);
                        }else if(Objects.isNull(extmemTwo)) {
                            mainEntry.set("main_extmem2", value);
                        } else if(Objects.isNull(extmemThree)) {
                            mainEntry.set("main_extmem3", value);
                        }
                    }
                    else {
                        // Any other dimension type writes to the main row field named by
                        // ReportConstant.TYPE_MAPPING_MAP for its type number.
                        mainEntry.set(ReportConstant.TYPE_MAPPING_MAP.get(dimType.getNumber()), value);
                    }
                }
                fillAuxEntry(reportChangeData, auxDynamicObjectCollection);
            }
        }
    }

    private void fillAuxEntry(ReportChangeData reportChangeData, DynamicObjectCollection auxDynamicObjectCollection) {
        Map<Long, String> auxiliaryValMap = reportChangeData.getAuxiliaryValMap();
        if(MapUtils.isNotEmpty(auxiliaryValMap)){
            auxiliaryValMap.forEach((k, v) -> {
                // An aux row matches only when its report data id equals this item's id and its
                // aux_bdtype object's id equals the key.
                Optional<DynamicObject> dynamicObjectOpt = auxDynamicObjectCollection.stream()
                        .filter(dy -> reportChangeData.getId().compareTo(Long.valueOf(dy.getLong("aux_reportdataid"))) == 0)
                        .filter(dy -> k.compareTo(Long.valueOf(dy.getDynamicObject("aux_bdtype").getLong("id"))) == 0)
                        .findAny();
                // A matching row is updated even with an empty value, so cleared content keeps the
                // row with empty text.
                if (dynamicObjectOpt.isPresent()) {
                    DynamicObject dynamicObject = dynamicObjectOpt.get();
                    dynamicObject.set("aux_reportdataid", reportChangeData.getId());
                    dynamicObject.set("aux_bdtype", k);
                    dynamicObject.set("aux_content", v);
                    return;
                }
                // Without a matching row, a new row is added only for non-empty content; for
                // example, {5: ""} with no row for type 5 adds nothing.
                if(EmptyUtil.isNotEmpty(v)) {
                    DynamicObject dynamicObject = auxDynamicObjectCollection.addNew();
                    dynamicObject.set("aux_reportdataid", reportChangeData.getId());
                    dynamicObject.set("aux_bdtype", k);
                    dynamicObject.set("aux_content", v);
                }
            });
        }
    }

    private void fillDetailEntryField(DynamicObject dynamicObject, ReportChangeData reportChangeData, DynamicObject detailEntry) {
        detailEntry.set("detail_maindimdataid", reportChangeData.getId());
        detailEntry.set("detail_remark", reportChangeData.getRemark());
    }

    private void fillMainEntryField(DynamicObject dynamicObject, ReportChangeData reportChangeData, DynamicObject mainEntry) {
        // 设置id
        if(EmptyUtil.isEmpty(reportChangeData.getId())) {
            reportChangeData.setId(DB.genGlobalLongId());
        }
        mainEntry.set("id", reportChangeData.getId());
        mainEntry.set("main_originalreportid", reportChangeData.getOriginalReportId());
        mainEntry.set("main_originalreportdataid", reportChangeData.getOriginalReportDataId());
        // Every main row references the record's own bodysys object.
        mainEntry.set("main_bodysys", dynamicObject.getDynamicObject("bodysys"));
        mainEntry.set("main_planamt", reportChangeData.getPlanAmt());
        mainEntry.set("main_originalplanamt", reportChangeData.getOriginalPlanAmt());
        mainEntry.set("main_lockamt", reportChangeData.getLockAmt());
        mainEntry.set("main_realamt", reportChangeData.getActAmt());
        mainEntry.set("main_currentadjustamt", reportChangeData.getCurrentAdjustAmt());
        mainEntry.set("main_adjustedplanamt", reportChangeData.getAdjustedPlanAmt());
        mainEntry.set("main_origindatarow", reportChangeData.getRow());
        mainEntry.set("main_origindatacol", reportChangeData.getCol());
        mainEntry.set("main_effectflag", reportChangeData.isEffectFlag());
        // The main-table flag is stored as "1" or "0", and a missing amount unit as an empty
        // string.
        mainEntry.set("main_maintable", reportChangeData.isMainTable() ? "1" : "0");
        mainEntry.set("main_amountunit", Objects.isNull(reportChangeData.getAmountUnit()) ? "" : reportChangeData.getAmountUnit().getNumber());
        mainEntry.set("main_reportperiod", reportChangeData.getReportPeriodId());
    }

    private DynamicObject getChangeRecord(Long id) {
        // The exists check decides between loading the stored record and creating an empty one of
        // the same entity; the new object is not given this id here.
        boolean exists = TmcDataServiceHelper.exists(id, "fpm_reportplan_adjust");
        DynamicObject changeReportDynamicObject = null;
        if(exists) {
            changeReportDynamicObject = TmcDataServiceHelper.loadSingle(id, "fpm_reportplan_adjust");
        }else {
            changeReportDynamicObject = TmcDataServiceHelper.newDynamicObject("fpm_reportplan_adjust");
        }
        return changeReportDynamicObject;
    }


    private void removeEntryDataIfNotInReportDataList(DynamicObjectCollection entry, String reportDataIdProp, Set<Long> reportDataIdSet) {
        // Removes in place every row whose value in the given property is not in the id set.
        entry.removeIf(dy -> {
            Long reportDataId = dy.getLong(reportDataIdProp);
            return !reportDataIdSet.contains(reportDataId);
        });
    }
}

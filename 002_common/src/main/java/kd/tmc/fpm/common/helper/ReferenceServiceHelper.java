/*
 * Reports, for each requested model id, which records of eight queried entities link to that
 * model, producing one ReferenceResult per id. Each entity is first queried with only its id and
 * its link field, filtered to the requested ids. When needDetailObj is true, the hits are reloaded
 * as full objects using the entity's own metadata. Each array is then grouped by its link id. A
 * final loop walks the input ids in order and copies the grouped ids, and optionally the objects,
 * into per-model maps keyed by entity name.
 */
package kd.tmc.fpm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.result.ReferenceResult;

/**
 *@Description:引用关系查询工具类
 */
public class ReferenceServiceHelper {

    /**
     * 查询模型是否被引用
     * @param bodySysIdList
     */
    public static List<ReferenceResult> bodySysReference(List<Long> bodySysIdList, Boolean needDetailObj) {
        // Holds one entry per element of bodySysIdList, in input order, duplicates included. A
        // model with no references still gets a result, with both of its maps empty.
        List<ReferenceResult> result = new ArrayList<>(10);
        // 获取维度
        DynamicObject[] dimArr = TmcDataServiceHelper.load("fpm_dimension",
                "id,bodysystem.id",
                new QFilter[]{new QFilter("bodysystem.id", "in", bodySysIdList)});
        // Members of every dimension type share this entity. dimtype is read so that each member
        // can later be reloaded with, and reported under, its own type's metadata. Each query
        // selects the field linking to the model, which the grouping below reads.
        DynamicObject[] dimMemberArr = TmcDataServiceHelper.load("fpm_member",
                "id,dimtype,bodysystem.id",
                new QFilter[]{new QFilter("bodysystem.id", "in", bodySysIdList)});
        // The link field's path differs by entity (bodysystem, bodysys, bodysysmanage, model).
        // Each grouping step below must read the same path its query selected, because groupingBy
        // calls getLong on that field.
        DynamicObject[] detailPlanArr = TmcDataServiceHelper.load("fpm_detailplanfields",
                "id,bodysys.id",
                new QFilter[]{new QFilter("bodysys.id", "in", bodySysIdList)});
        // Mapping records link to the model through bodysysmanage.id, and the assembly loop
        // reports them under the key fpm_dimensionmember.
        DynamicObject[] dimMemberMapArr = TmcDataServiceHelper.load("fpm_dimensionmember",
                "id,bodysysmanage.id",
                new QFilter[]{new QFilter("bodysysmanage.id", "in", bodySysIdList)});
        DynamicObject[] templateArr = TmcDataServiceHelper.load("fpm_template",
                "id,model.id",
                new QFilter[]{new QFilter("model.id", "in", bodySysIdList)});
        DynamicObject[] reportPreparationArr = TmcDataServiceHelper.load("fpm_reportpreparation",
                "id,bodysysmanage.id",
                new QFilter[]{new QFilter("bodysysmanage.id", "in", bodySysIdList)});
        // Builds the same "id,bodysys.id" field list that the other queries write inline.
        String selectFields = String.join(",", "id", "bodysys.id");
        DynamicObject[] matchRuleArr = TmcDataServiceHelper.load("fpm_matchrule",
                selectFields,
                new QFilter[]{new QFilter("bodysys.id", "in", bodySysIdList)});

        DynamicObject[] auxFieldArr = TmcDataServiceHelper.load("fpm_auxiliaryfields",
                "id,bodysys.id",
                new QFilter[]{new QFilter("bodysys.id", "in", bodySysIdList)});
        // Each per-entity map stays null when its query found nothing for any requested model. The
        // assembly loop tests for null before calling get, so an entity with no hits simply adds
        // no key.
        Map<Long, List<DynamicObject>> matchRuleMap = null;
        if (matchRuleArr.length > 0) {
            // needDetailObj is unboxed from Boolean here and in every later test, so the caller
            // must pass a non-null value.
            if (needDetailObj) {
                List<Object> idList = Stream.of(matchRuleArr).map(e -> e.get("id")).collect(Collectors.toList());
                // Reloading by id with the full entity type replaces the thin query result. The
                // grouping on the next line then reads bodysys.id from these reloaded objects.
                matchRuleArr = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("fpm_matchrule"));
            }
            matchRuleMap = Stream.of(matchRuleArr).collect(Collectors.groupingBy(i -> i.getLong("bodysys.id")));
        }
        Map<Long, List<DynamicObject>> dimMap = null;
        if (dimArr.length > 0) {
            if (needDetailObj) {
                List<Object> idList = Stream.of(dimArr).map(e -> e.get("id")).collect(Collectors.toList());
                dimArr = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("fpm_dimension"));
            }
            dimMap = Stream.of(dimArr).collect(Collectors.groupingBy(i -> i.getLong("bodysystem.id")));
        }
        Map<Long, List<DynamicObject>> dimMemberMap = null;
        if (dimMemberArr.length > 0) {
            if (needDetailObj) {
                List<DynamicObject> dimMemberList = new ArrayList<>(10);
                // A single load call takes one metadata type, so members are batched by dimtype.
                // Each batch is loaded with the metadata that DimsionEnums maps that type to. For
                // example, three members of type A and two of type B produce two loads, of 3 and 2
                // ids. The merged list is ordered by type group, not by the original query order.
                Map<String, List<DynamicObject>> dimMemberTypeMap = Stream.of(dimMemberArr).collect(Collectors.groupingBy(i -> i.getString("dimtype")));
                for (Iterator<Map.Entry<String, List<DynamicObject>>> iterator = dimMemberTypeMap.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, List<DynamicObject>> entry = iterator.next();
                    String dimType = entry.getKey();
                    List<DynamicObject> typeDataList = entry.getValue();
                    List<Object> idList = typeDataList.stream().map(e -> e.get("id")).collect(Collectors.toList());
                    // The enum lookup result is dereferenced directly, so every dimtype stored on
                    // a member must be known to DimsionEnums.
                    DynamicObject[] typeMembers = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType(DimsionEnums.getDimsionByNumber(dimType).getMetadata()));
                    dimMemberList.addAll(Arrays.asList(typeMembers));
                }
                dimMemberArr = dimMemberList.toArray(new DynamicObject[0]);
            }
            // Grouping reads bodysystem.id and, when detail was requested, dimtype again later
            // from the type-specific objects, so both fields come from those reloaded members.
            dimMemberMap = Stream.of(dimMemberArr).collect(Collectors.groupingBy(i -> i.getLong("bodysystem.id")));
        }
        Map<Long, List<DynamicObject>> detailPlanMap = null;
        if (detailPlanArr.length > 0) {
            if (needDetailObj) {
                List<Object> idList = Stream.of(detailPlanArr).map(e -> e.get("id")).collect(Collectors.toList());
                detailPlanArr = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("fpm_detailplanfields"));
            }
            detailPlanMap = Stream.of(detailPlanArr).collect(Collectors.groupingBy(i -> i.getLong("bodysys.id")));
        }
        Map<Long, List<DynamicObject>> auxFieldMap = null;
        if (auxFieldArr.length > 0) {
            if (needDetailObj) {
                List<Object> idList = Stream.of(auxFieldArr).map(e -> e.get("id")).collect(Collectors.toList());
                auxFieldArr = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("fpm_auxiliaryfields"));
            }
            auxFieldMap = Stream.of(auxFieldArr).collect(Collectors.groupingBy(i -> i.getLong("bodysys.id")));

        }
        // Named for the fpm_dimensionmember entity. It is separate from dimMemberMap, which groups
        // the fpm_member records.
        Map<Long, List<DynamicObject>> dimMemberMapMap = null;
        if (dimMemberMapArr.length > 0) {
            if (needDetailObj) {
                List<Object> idList = Stream.of(dimMemberMapArr).map(e -> e.get("id")).collect(Collectors.toList());
                dimMemberMapArr = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("fpm_dimensionmember"));
            }
            dimMemberMapMap = Stream.of(dimMemberMapArr).collect(Collectors.groupingBy(i -> i.getLong("bodysysmanage.id")));
        }
        Map<Long, List<DynamicObject>> templateMap = null;
        if (templateArr.length > 0) {
            if (needDetailObj) {
                List<Object> idList = Stream.of(templateArr).map(e -> e.get("id")).collect(Collectors.toList());
                templateArr = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("fpm_template"));
            }
            templateMap = Stream.of(templateArr).collect(Collectors.groupingBy(i -> i.getLong("model.id")));
        }
        Map<Long, List<DynamicObject>> reportPreparationMap = null;
        if (reportPreparationArr.length > 0) {
            if (needDetailObj) {
                List<Object> idList = Stream.of(reportPreparationArr).map(e -> e.get("id")).collect(Collectors.toList());
                reportPreparationArr = TmcDataServiceHelper.load(idList.toArray(), MetadataServiceHelper.getDataEntityType("fpm_reportpreparation"));
            }
            reportPreparationMap = Stream.of(reportPreparationArr).collect(Collectors.groupingBy(i -> i.getLong("bodysysmanage.id")));
        }
        // Builds one result per requested id. Each entity's id list goes into referenceObjIdMap.
        // When detail was requested, the same object list also goes into referenceObjMap.
        // LinkedHashMap keeps insertion order: template, report preparation, dimension member
        // mapping, dimension, member types, detail plan fields, auxiliary fields, match rule.
        for (Long modelId : bodySysIdList) {
            ReferenceResult referenceResult = new ReferenceResult();
            referenceResult.setSourceId(modelId);
            Map<String, List<Object>> referenceObjIdMap = new LinkedHashMap<>(5);
            Map<String, List<DynamicObject>> referenceObjMap = new LinkedHashMap<>(5);
            if (templateMap != null) {
                List<DynamicObject> dataList = templateMap.get(modelId);
                // Map.get returns null for a model with no rows of this entity. isNoEmpty then
                // skips the put, so only entities that actually reference the model appear as
                // keys.
                if (EmptyUtil.isNoEmpty(dataList)) {
                    referenceObjIdMap.put("fpm_template", dataList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                    if (needDetailObj) {
                        referenceObjMap.put("fpm_template", dataList);
                    }
                }
            }
            if (reportPreparationMap != null) {
                List<DynamicObject> dataList = reportPreparationMap.get(modelId);
                if (EmptyUtil.isNoEmpty(dataList)) {
                    referenceObjIdMap.put("fpm_reportpreparation", dataList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                    if (needDetailObj) {
                        referenceObjMap.put("fpm_reportpreparation", dataList);
                    }
                }
            }
            if (dimMemberMapMap != null) {
                List<DynamicObject> dataList = dimMemberMapMap.get(modelId);
                if (EmptyUtil.isNoEmpty(dataList)) {
                    referenceObjIdMap.put("fpm_dimensionmember", dataList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                    if (needDetailObj) {
                        referenceObjMap.put("fpm_dimensionmember", dataList);
                    }
                }
            }
            if (dimMap != null) {
                List<DynamicObject> dataList = dimMap.get(modelId);
                if (EmptyUtil.isNoEmpty(dataList)) {
                    referenceObjIdMap.put("fpm_dimension", dataList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                    if (needDetailObj) {
                        referenceObjMap.put("fpm_dimension", dataList);
                    }
                }
            }
            // Members are not reported under fpm_member. They are split again by dimtype for this
            // model alone, and each type's metadata name becomes a separate key. For example, a
            // model with members of two types gets two keys, each listing only that type's ids.
            if (dimMemberMap != null) {
                List<DynamicObject> dataList = dimMemberMap.get(modelId);
                if (EmptyUtil.isNoEmpty(dataList)) {
                    // This grouping runs on the model's own slice, so only types present for this
                    // model add keys.
                    Map<String, List<DynamicObject>> dimMemberTypeMap = dataList.stream().collect(Collectors.groupingBy(i -> i.getString("dimtype")));
                    for (Iterator<Map.Entry<String, List<DynamicObject>>> iterator = dimMemberTypeMap.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, List<DynamicObject>> entry = iterator.next();
                        String dimType = entry.getKey();
                        List<DynamicObject> typeDataList = entry.getValue();
                        referenceObjIdMap.put(DimsionEnums.getDimsionByNumber(dimType).getMetadata(), typeDataList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                        if (needDetailObj) {
                            referenceObjMap.put(DimsionEnums.getDimsionByNumber(dimType).getMetadata(), typeDataList);
                        }
                    }
                }
            }
            if (detailPlanMap != null) {
                List<DynamicObject> dataList = detailPlanMap.get(modelId);
                if (EmptyUtil.isNoEmpty(dataList)) {
                    referenceObjIdMap.put("fpm_detailplanfields", dataList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                    if (needDetailObj) {
                        referenceObjMap.put("fpm_detailplanfields", dataList);
                    }
                }
            }
            if (auxFieldMap != null) {
                List<DynamicObject> dataList = auxFieldMap.get(modelId);
                if (EmptyUtil.isNoEmpty(dataList)) {
                    referenceObjIdMap.put("fpm_auxiliaryfields", dataList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                    if (needDetailObj) {
                        referenceObjMap.put("fpm_auxiliaryfields", dataList);
                    }
                }
            }
            // Same pattern as the blocks above. Match rules are grouped by bodysys.id, so a rule
            // appears only under the model id stored in that field.
            if (Objects.nonNull(matchRuleMap)) {
                List<DynamicObject> objectList = matchRuleMap.get(modelId);
                if (EmptyUtil.isNoEmpty(objectList)) {
                    referenceObjIdMap.put("fpm_matchrule", objectList.stream().map(e -> e.get("id")).collect(Collectors.toList()));
                    if (needDetailObj) {
                        referenceObjMap.put("fpm_matchrule", objectList);
                    }
                }
            }
            // Both maps are always set, even when empty. referenceObjMap stays empty whenever
            // needDetailObj is false, so callers that asked only for ids must read
            // referenceObjIdMap.
            referenceResult.setReferenceObjIdMap(referenceObjIdMap);
            referenceResult.setReferenceObjMap(referenceObjMap);
            result.add(referenceResult);
        }

        // The list is never null. Its size equals the size of bodySysIdList, including when no
        // entity references any of the given models.
        return result;
    }

}

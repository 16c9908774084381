/*
 * Plain holder for the result of a reference lookup: the id of the referenced object and two maps
 * of the referencing data, keyed by string. All three fields stay null until set.
 */
package kd.tmc.fpm.common.result;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 引用关系查询结果：被引用的对象及引用它的各实体
 */
public class ReferenceResult {
    private Long sourceId;
    /**
     * Ids of the referencing objects, grouped by string key.
     */
    private Map<String, List<Object>> referenceObjIdMap;
    /**
     * The referencing objects themselves, as DynamicObjects, grouped by string key.
     */
    private Map<String, List<DynamicObject>> referenceObjMap;

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Map<String, List<Object>> getReferenceObjIdMap() {
        return referenceObjIdMap;
    }

    public void setReferenceObjIdMap(Map<String, List<Object>> referenceObjIdMap) {
        this.referenceObjIdMap = referenceObjIdMap;
    }

    public Map<String, List<DynamicObject>> getReferenceObjMap() {
        return referenceObjMap;
    }

    public void setReferenceObjMap(Map<String, List<DynamicObject>> referenceObjMap) {
        this.referenceObjMap = referenceObjMap;
    }
}

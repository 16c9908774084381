/*
 * Builds three read-only lookup tables once, when the class loads, from
 * ReportPoConverter.TYPE_MAPPING_MAP, which maps a dimension type number to a field sign. A number
 * that DimensionType knows counts as a main dimension and gets the main_ prefix and the main
 * entry. Every other number counts as a detail dimension and gets the detail_ prefix and the
 * detail entry. The custom dimension's main full name is then set to the three extension fields.
 * The maps keep the insertion order of the source map.
 */
package kd.tmc.fpm.business.constant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.mvc.converter.ReportPoConverter;

/**
 * 计划调整单（fpm_reportplan_adjust）的维度字段：报表上的字段加 main_/detail_ 前缀
 */
public class ReportConstant {

    private static final String MAIN_ENTRY = "main_entryentity";
    private static final String DETAIL_ENTRY = "detail_entryentity";

    /**
     * 维度类型编码->主分录字段（main_*），明细维度类型编码->明细分录字段（detail_*）；自定义维写入 main_extmem1~3
     */
    public static final Map<String, String> TYPE_MAPPING_MAP;

    /**
     * 维度类型编码->主分录全名（main_entryentity.main_*）；自定义维为三个 main_extmem 全名，逗号分隔
     */
    public static final Map<String, String> MAIN_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP;

    /**
     * 明细维度类型编码->明细分录全名（detail_entryentity.detail_*）
     */
    public static final Map<String, String> DETAIL_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP;

    static {
        Map<String, String> typeMappingMap = new LinkedHashMap<>(32);
        Map<String, String> mainEntireNameMap = new LinkedHashMap<>(16);
        Map<String, String> detailEntireNameMap = new LinkedHashMap<>(16);
        // For example, if the source maps "org" to sign s, then "org" is a DimensionType number,
        // so TYPE_MAPPING_MAP gets main_s and the main map gets main_entryentity.main_s. An
        // unknown number with sign d gives detail_d and detail_entryentity.detail_d.
        ReportPoConverter.TYPE_MAPPING_MAP.forEach((number, sign) -> {
            boolean main = DimensionType.getDimsionByNumber(number) != null;
            String field = (main ? "main_" : "detail_") + sign;
            typeMappingMap.put(number, field);
            (main ? mainEntireNameMap : detailEntireNameMap).put(number, String.join(".", main ? MAIN_ENTRY : DETAIL_ENTRY, field));
        });
        // This runs after the loop, so it replaces any single-field custom entry the loop wrote to
        // the main map. TYPE_MAPPING_MAP keeps whatever the loop put there for that number.
        mainEntireNameMap.put(DimensionType.CUSTOM.getNumber(), String.join(",", MAIN_ENTRY + ".main_extmem1",
                MAIN_ENTRY + ".main_extmem2", MAIN_ENTRY + ".main_extmem3"));
        // The maps are wrapped as unmodifiable so callers cannot change the shared tables.
        TYPE_MAPPING_MAP = Collections.unmodifiableMap(typeMappingMap);
        MAIN_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP = Collections.unmodifiableMap(mainEntireNameMap);
        DETAIL_DIM_ENTRY_ENTIRE_NAME_MAPPING_MAP = Collections.unmodifiableMap(detailEntireNameMap);
    }
}

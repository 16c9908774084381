package kd.tmc.fpm.business.mvc.converter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;

/**
 * 报表（fpm_report）持久化对象转换：维度类型、明细维度类型对应的分录字段
 */
public class ReportPoConverter {

    /**
     * 主维度类型编码->主分录(maindimentry)字段，明细维度类型编码->明细分录字段；自定义维写入 extmem1~3，不在其中
     */
    public static final Map<String, String> TYPE_MAPPING_MAP;

    static {
        Map<String, String> typeMappingMap = new LinkedHashMap<>(32);
        typeMappingMap.put(DimensionType.ORG.getNumber(), "org");
        typeMappingMap.put(DimensionType.SUBJECTS.getNumber(), "subject");
        typeMappingMap.put(DimensionType.CURRENCY.getNumber(), "currency");
        typeMappingMap.put(DimensionType.COMPANY.getNumber(), "company");
        typeMappingMap.put(DimensionType.SETTLEMENT_TYPE.getNumber(), "settletype");
        typeMappingMap.put(DimensionType.PERIOD.getNumber(), "period");
        typeMappingMap.put(DimensionType.METRIC.getNumber(), "metric");
        typeMappingMap.put(DetailDimType.CONNTERPARTY_TYPE.getNumber(), "opusertype");
        typeMappingMap.put(DetailDimType.COUNTERPARTY_NAME.getNumber(), "opusername");
        typeMappingMap.put(DetailDimType.BANK_CATE.getNumber(), "bankcate");
        typeMappingMap.put(DetailDimType.BUSINESS_PARTNER.getNumber(), "businesspartner");
        typeMappingMap.put(DetailDimType.CONTRACT_NO.getNumber(), "contractno");
        typeMappingMap.put(DetailDimType.CONTRACT_NAME.getNumber(), "contractname");
        typeMappingMap.put(DetailDimType.PLAN_DATE.getNumber(), "plandate");
        typeMappingMap.put(DetailDimType.BANK_ACCOUNT.getNumber(), "bankaccount");
        for (int i = 1; i <= 8; i++) {
            typeMappingMap.put(DetailDimType.valueOf("EXTRA_" + i).getNumber(), "detailext" + i);
        }
        TYPE_MAPPING_MAP = Collections.unmodifiableMap(typeMappingMap);
    }
}

/*
 * Names the fields of a two-level evaluation form. The header holds keys for the summary report,
 * approval, rate table, amount unit and evaluated amount. A main entry holds one row per report,
 * and a detail entry holds finer rows that add counterparty, bank, contract, plan date and eight
 * extension columns. Three read-only lookup maps are built once when the class loads. Two turn a
 * dimension code into the entry field that stores it, and the third turns a main-entry field into
 * its matching detail-entry field, so dimension values can be located without switching on each
 * dimension.
 */
package kd.tmc.fpm.common.property;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.tmc.fpm.common.enums.DetailDimTypeEnum;
import kd.tmc.fpm.common.enums.DimsionEnums;

public class EvaluateAmtDetailProp {
    /**
     * Operation keys; the same two strings appear in EvaluateAmtProp, so both forms share their
     * save and refresh names.
     */
    public static final String OPERATION_SAVE = "save";
    public static final String OPERATION_REFRESH = "refresh";

    /**
     * Header keys; HEAD_RATE_TABLE, HEAD_RATE_DATE and HEAD_AMT_UNIT carry the same strings as the
     * matching keys in EvaluateAmtProp.
     */
    public static final String HEAD_SUM_RECORD_ID = "sumreportid";
    public static final String HEAD_SUM_APPROVAL_ID = "sumapprovalid";
    public static final String HEAD_SUM_REPORT_DATA_IDS = "sumreportdataids";
    public static final String HEAD_SYSTEM_ID = "systemid";
    public static final String HEAD_CURRENCY = "currency";
    public static final String HEAD_RATE_TABLE = "ratetable";
    public static final String HEAD_RATE_DATE = "ratedate";
    public static final String HEAD_AMT_UNIT = "amtunit";
    public static final String HEAD_EVAL_AMT = "evalamt";

    /**
     * Main entry rows; most keys use the main_ prefix, but MAIN_CHILD_TEMPLATE_ID is the bare
     * childtemplateid, so a search by the main_ prefix does not match it.
     */
    public static final String ENTRY_NAME_MAIN_ENTRY_ENTITY = "main_entryentity";
    public static final String MAIN_REPORT_DATA_ID = "main_reportdataid";
    public static final String MAIN_PLAN_REPORT_NUMBER = "main_planreportnumber";
    public static final String MAIN_PLAN_REPORT_ID = "main_planreportid";
    public static final String MAIN_CHILD_TEMPLATE_ID = "childtemplateid";
    public static final String MAIN_REPORT_ORG = "main_reportorg";
    public static final String MAIN_SUBJECT = "main_subject";
    public static final String MAIN_CURRENCY = "main_currency";
    public static final String MAIN_PERIOD = "main_period";
    public static final String MAIN_COMPANY = "main_company";
    public static final String MAIN_SETTLE_TYPE = "main_settletype";
    public static final String MAIN_REPORT_AMT = "main_reportamt";
    public static final String MAIN_EVAL_AMT = "main_evalamt";
    public static final String MAIN_ORIGINAL_APPROVAL_AMT = "main_originalapprovalamt";

    /**
     * Detail entry rows; the keys from report org through bank account, plus the eight extensions,
     * are the columns that DETAIL_ENTRY_DIM_TYPE_FIELD_MAP returns.
     */
    public static final String ENTRY_NAME_DETAIL_ENTRY_ENTITY = "detail_entryentity";
    public static final String DETAIL_DATA_ID = "detail_dataid";
    public static final String DETAIL_REPORT_ORG = "detail_reportorg";
    public static final String DETAIL_SUBJECT = "detail_subject";
    public static final String DETAIL_CURRENCY = "detail_currency";
    public static final String DETAIL_AMT_UNIT = "detail_amtunit";
    public static final String DETAIL_PERIOD = "detail_period";
    public static final String DETAIL_COMPANY = "detail_company";
    public static final String DETAIL_SETTLE_TYPE = "detail_settletype";
    public static final String DETAIL_OP_USERTYPE = "detail_opusertype";
    public static final String DETAIL_OP_USERNAME = "detail_opusername";
    public static final String DETAIL_BANK_CATE = "detail_bankcate";
    public static final String DETAIL_BUSINESS_PARTNER = "detail_businesspartner";
    public static final String DETAIL_CONTRACT_NO = "detail_contractno";
    public static final String DETAIL_CONTRACT_NAME = "detail_contractname";
    public static final String DETAIL_PLAN_DATE = "detail_plandate";
    public static final String DETAIL_BANK_ACCOUNT = "detail_bankaccount";
    public static final String DETAIL_DETAIL_EXT1 = "detail_detailext1";
    public static final String DETAIL_DETAIL_EXT2 = "detail_detailext2";
    public static final String DETAIL_DETAIL_EXT3 = "detail_detailext3";
    public static final String DETAIL_DETAIL_EXT4 = "detail_detailext4";
    public static final String DETAIL_DETAIL_EXT5 = "detail_detailext5";
    public static final String DETAIL_DETAIL_EXT6 = "detail_detailext6";
    public static final String DETAIL_DETAIL_EXT7 = "detail_detailext7";
    public static final String DETAIL_DETAIL_EXT8 = "detail_detailext8";
    /**
     * Shared stem of the eight extension keys: appending 1 gives detail_detailext1, equal to
     * DETAIL_DETAIL_EXT1, and appending 8 gives DETAIL_DETAIL_EXT8; numbers outside 1 to 8 name no
     * declared field.
     */
    public static final String DETAIL_DETAIL_EXT_PREFIX = "detail_detailext";
    public static final String DETAIL_REPORT_AMT = "detail_reportamt";
    public static final String DETAIL_EVAL_AMT = "detail_evalamt";
    public static final String DETAIL_ORIGINAL_EVAL_AMT = "detail_originalevalamt";
    public static final String DETAIL_EVAL_ADJUST_REASON = "detail_evaladjustreason";
    public static final String DETAIL_PLAN_REPORT_NUMBER = "detail_planreportnumber";
    public static final String DETAIL_PLAN_REPORT_ID = "detail_planreportid";
    public static final String DETAIL_FILL_USER = "detail_filluser";

    /**
     * Dimension code to main-entry field; period has no entry here even though MAIN_PERIOD exists,
     * so a lookup with the period code returns null.
     */
    public static final Map<String, String> MAIN_ENTRY_DIM_TYPE_FIELD_MAP;
    /**
     * Dimension code to detail-entry field, covering six dimensions, period among them, plus
     * sixteen detail dimension types.
     */
    public static final Map<String, String> DETAIL_ENTRY_DIM_TYPE_FIELD_MAP;
    /**
     * Main-entry field name to detail-entry field name for org, currency, settlement type and
     * company; a lookup with MAIN_SUBJECT or MAIN_PERIOD returns null.
     */
    public static final Map<String, String> MAIN_DETAIL_ENTRY_OPTIONAL_DIM_FIELD_MAP;

    static {
        // 主分录维度类型对应字段
        Map<String, String> dimTypeFieldMap = new HashMap<>(8);
        // Keys are DimsionEnums numbers; the capacity of 8 is only a starting size, and HashMap
        // grows as entries are added.
        dimTypeFieldMap.put(DimsionEnums.ORG.getNumber(), MAIN_REPORT_ORG);
        dimTypeFieldMap.put(DimsionEnums.SUBJECT.getNumber(), MAIN_SUBJECT);
        dimTypeFieldMap.put(DimsionEnums.CURRENCY.getNumber(), MAIN_CURRENCY);
        dimTypeFieldMap.put(DimsionEnums.COMPANY.getNumber(), MAIN_COMPANY);
        dimTypeFieldMap.put(DimsionEnums.SETLTMENT.getNumber(), MAIN_SETTLE_TYPE);
        // Wrapped read-only before assignment, so a put by any caller throws
        // UnsupportedOperationException; the backing map is local and unreachable afterwards, so
        // the contents stay fixed.
        MAIN_ENTRY_DIM_TYPE_FIELD_MAP = Collections.unmodifiableMap(dimTypeFieldMap);

        // 评估金额明细分录字段
        Map<String, String> detailDimTypeEntryMap = new HashMap<>(8);
        detailDimTypeEntryMap.put(DimsionEnums.ORG.getNumber(), DETAIL_REPORT_ORG);
        detailDimTypeEntryMap.put(DimsionEnums.SUBJECT.getNumber(), DETAIL_SUBJECT);
        detailDimTypeEntryMap.put(DimsionEnums.CURRENCY.getNumber(), DETAIL_CURRENCY);
        detailDimTypeEntryMap.put(DimsionEnums.PERIOD.getNumber(), DETAIL_PERIOD);
        detailDimTypeEntryMap.put(DimsionEnums.COMPANY.getNumber(), DETAIL_COMPANY);
        detailDimTypeEntryMap.put(DimsionEnums.SETLTMENT.getNumber(), DETAIL_SETTLE_TYPE);
        // Detail dimension keys are DetailDimTypeEnum values rather than DimsionEnums numbers, yet
        // they share one key space, so if a value equals a dimension number the later put replaces
        // the earlier field.
        detailDimTypeEntryMap.put(DetailDimTypeEnum.CONNTERPARTY_TYPE.getValue(), DETAIL_OP_USERTYPE);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.COUNTERPARTY_NAME.getValue(), DETAIL_OP_USERNAME);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.BANK_CATE.getValue(), DETAIL_BANK_CATE);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.BUSINESS_PARTNER.getValue(), DETAIL_BUSINESS_PARTNER);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.CONTRACT_NO.getValue(), DETAIL_CONTRACT_NO);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.CONTRACT_NAME.getValue(), DETAIL_CONTRACT_NAME);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.PLAN_DATE.getValue(), DETAIL_PLAN_DATE);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.BANK_ACCOUNT.getValue(), DETAIL_BANK_ACCOUNT);
        // Extension types 1 to 8 map one to one onto the numbered extension fields.
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_1.getValue(), DETAIL_DETAIL_EXT1);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_2.getValue(), DETAIL_DETAIL_EXT2);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_3.getValue(), DETAIL_DETAIL_EXT3);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_4.getValue(), DETAIL_DETAIL_EXT4);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_5.getValue(), DETAIL_DETAIL_EXT5);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_6.getValue(), DETAIL_DETAIL_EXT6);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_7.getValue(), DETAIL_DETAIL_EXT7);
        detailDimTypeEntryMap.put(DetailDimTypeEnum.EXTRA_8.getValue(), DETAIL_DETAIL_EXT8);
        // Twenty-two puts in all; the map holds 22 entries only if no two keys are equal.
        DETAIL_ENTRY_DIM_TYPE_FIELD_MAP = Collections.unmodifiableMap(detailDimTypeEntryMap);

        // 审批金额分录和评估金额明细分录可选维度对应字段
        Map<String, String> mainDetailEntryDimFieldMap = new HashMap<>(8);
        // Keys and values are both field names rather than dimension codes: the currency code goes
        // through MAIN_ENTRY_DIM_TYPE_FIELD_MAP to main_currency, and this map turns that into
        // detail_currency.
        mainDetailEntryDimFieldMap.put(MAIN_REPORT_ORG, DETAIL_REPORT_ORG);
        mainDetailEntryDimFieldMap.put(MAIN_CURRENCY, DETAIL_CURRENCY);
        mainDetailEntryDimFieldMap.put(MAIN_SETTLE_TYPE, DETAIL_SETTLE_TYPE);
        mainDetailEntryDimFieldMap.put(MAIN_COMPANY, DETAIL_COMPANY);
        MAIN_DETAIL_ENTRY_OPTIONAL_DIM_FIELD_MAP = Collections.unmodifiableMap(mainDetailEntryDimFieldMap);
    }
}

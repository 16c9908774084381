/*
 * Names the fields of an evaluation form. Its header describes the summary being evaluated, a
 * summary-amount entry (entryentity) holds the summed rows, and a second entry (subentryentity)
 * holds records waiting for evaluation. Operation keys and a link-search parameter pair sit
 * alongside them. Two read-only maps, filled once at class load, turn a dimension code into the
 * field that holds that dimension in the waiting-record entry or in the summary entry.
 */
package kd.tmc.fpm.common.property;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.tmc.fpm.common.enums.DimsionEnums;

public class EvaluateAmtProp {
    /**
     * Key and value read as a pair: the custom parameter named from holding linkSearch.
     */
    public final static String CUSTOM_PARAM_LINK_SEARCH_KEY = "from";
    public final static String CUSTOM_PARAM_LINK_SEARCH_VALUE = "linkSearch";

    public static final String OPERATION_SAVE = "save";
    public static final String OPERATION_REFRESH = "refresh";
    /**
     * Beyond save and refresh, which share their strings with EvaluateAmtDetailProp, this form
     * adds a batch evaluation-detail operation.
     */
    public static final String OPERATION_BATCH_EVAL_DETAIL = "batchevaldetail";

    public static final String HEAD_BILL_NO = "billno";
    public static final String HEAD_BODY_SYS = "bodysys";
    public static final String HEAD_SUM_TYPE = "sumtype";
    public static final String HEAD_SUM_REPORT_ORG = "sumreportorg";
    public static final String HEAD_REPORT_TYPE = "reporttype";
    public static final String HEAD_REPORT_PERIOD = "reportperiod";
    public static final String HEAD_RATE_TABLE = "ratetable";
    public static final String HEAD_RATE_DATE = "ratedate";
    public static final String HEAD_AMT_UNIT = "amtunit";
    public static final String HEAD_EVALUATE_REPORT = "evaluatereport";
    public static final String HEAD_EVALUATE_REPORT_ID = "evaluatereportid";
    public static final String HEAD_SUM_RECORD_ID = "sumrecordid";
    public static final String HEAD_SUB_REPORT_ORG = "subreportorg";
    public static final String HEAD_EVALUATE_CELL = "evaluatecell";

    /**
     * Summary entry rows; the entry name is the same entryentity string used in
     * ControlUpdateInfoProp and ExecBiasAnalysProp, so the key alone does not tell the forms
     * apart.
     */
    public static final String ENTRY_NAME_SUM_AMT_INFO = "entryentity";
    public static final String ENTRY_SUM_REPORT_DATA_IDS = "entry_sumreportdataids";
    public static final String ENTRY_SUM_APPROVAL_ID = "entry_sumapprovalid";
    public static final String ENTRY_SUM_REPORT_ID = "entry_sumreportid";
    public static final String ENTRY_SUBJECT = "entry_subject";
    public static final String ENTRY_CURRENCY = "entry_currency";
    public static final String ENTRY_SUMMARY_CURRENCY_MAP = "entry_summarycurrencymap";
    public static final String ENTRY_PERIOD = "entry_period";
    public static final String ENTRY_SETTLE_TYPE = "entry_settletype";
    public static final String ENTRY_COMPANY = "entry_company";
    public static final String ENTRY_OTHER_OPTIONAL_DIM = "entry_otheroptionaldim";
    public static final String ENTRY_NEED_LOAD = "entry_needload";
    public static final String ENTRY_REPORT_AMT = "entry_reportamt";
    public static final String ENTRY_EVALUATE_AMT = "entry_evaluateamt";

    /**
     * Waiting-record entry; its dimension columns are the fields EVAL_ENTRY_DIM_TYPE_FIELD_MAP
     * returns.
     */
    public static final String ENTRY_NAME_WAIT_EVALUATE_RECORD_INFO = "subentryentity";
    public static final String EVAL_REPORT_ORG = "eval_reportorg";
    public static final String EVAL_REPORT_ORG_NAME = "eval_reportorgname";
    public static final String EVAL_SUBJECT = "eval_subject";
    public static final String EVAL_CURRENCY = "eval_currency";
    public static final String EVAL_COMPANY = "eval_company";
    public static final String EVAL_SETTLE_TYPE = "eval_settletype";
    public static final String EVAL_OTHER_OPTIONAL_DIM = "eval_otheroptionaldim";
    public static final String EVAL_FILL_WAY = "eval_fillway";
    public static final String EVAL_FORMULA_MEM = "eval_formulamem";
    public static final String EVAL_CHILD_TEMPLATE_ID = "eval_childtemplateid";
    public static final String EVAL_REPORT_AMT = "eval_reportamt";
    public static final String EVAL_EVALUATE_AMT = "eval_evaluateamt";
    public static final String EVAL_ORIGINAL_APPROVAL_AMT = "eval_originalapprovalamt";
    public static final String EVAL_AMT_UNIT = "eval_amtunit";
    public static final String EVAL_EVAL_ADJUST_REASON = "eval_evaladjustreason";
    public static final String EVAL_PLAN_REPORT_ID = "eval_planreportid";
    public static final String EVAL_PLAN_REPORT_NUMBER = "eval_planreportnumber";
    public static final String EVAL_REPORT_DATA_ID = "eval_reportdataid";
    public static final String EVAL_FILL_USER = "eval_filluser";
    public static final String EVAL_PARENT_SUBJECT_ID = "eval_parentsubjectid";

    /**
     * Dimension code to waiting-record field for org, subject, currency, company and settlement
     * type; period is not mapped, so its lookup returns null.
     */
    public static final Map<String, String> EVAL_ENTRY_DIM_TYPE_FIELD_MAP;
    /**
     * Dimension code to summary-entry field; it covers period but not org, the reverse of the map
     * above, so the same code can resolve in one map and be null in the other.
     */
    public static final Map<String, String> SUM_ENTRY_DIM_TYPE_FIELD_MAP;

    static {
        // Capacity 8 is only a starting size; with the default load factor of 0.75 the resize
        // threshold is 6, so the five entries fit without resizing.
        Map<String, String> dimTypeFieldMap = new HashMap<>(8);
        dimTypeFieldMap.put(DimsionEnums.ORG.getNumber(), EVAL_REPORT_ORG);
        dimTypeFieldMap.put(DimsionEnums.SUBJECT.getNumber(), EVAL_SUBJECT);
        dimTypeFieldMap.put(DimsionEnums.CURRENCY.getNumber(), EVAL_CURRENCY);
        dimTypeFieldMap.put(DimsionEnums.COMPANY.getNumber(), EVAL_COMPANY);
        dimTypeFieldMap.put(DimsionEnums.SETLTMENT.getNumber(), EVAL_SETTLE_TYPE);
        // Read-only view over a map no other code holds, so its contents are fixed after class
        // loading, and a put throws UnsupportedOperationException.
        EVAL_ENTRY_DIM_TYPE_FIELD_MAP = Collections.unmodifiableMap(dimTypeFieldMap);

        Map<String, String> sumEntryMap = new HashMap<>(8);
        // The subject code maps to entry_subject here and to eval_subject in the map above, so the
        // field found depends on which map is read.
        sumEntryMap.put(DimsionEnums.SUBJECT.getNumber(), ENTRY_SUBJECT);
        sumEntryMap.put(DimsionEnums.COMPANY.getNumber(), ENTRY_COMPANY);
        sumEntryMap.put(DimsionEnums.SETLTMENT.getNumber(), ENTRY_SETTLE_TYPE);
        sumEntryMap.put(DimsionEnums.CURRENCY.getNumber(), ENTRY_CURRENCY);
        sumEntryMap.put(DimsionEnums.PERIOD.getNumber(), ENTRY_PERIOD);
        SUM_ENTRY_DIM_TYPE_FIELD_MAP = Collections.unmodifiableMap(sumEntryMap);
    }
}

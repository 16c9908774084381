/*
 * Names the header, entry, cache, control and operation keys of an execution-bias analysis page,
 * on top of the keys inherited from TmcBillDataProp. The header holds the plan context: body
 * system, report org, type and period, source bill, exchange rate table and date, and amount unit.
 * A single entry stores auxiliary content per report-data row. The remaining keys cover page
 * caches, three page dimensions, row and column filters, table size, and the save, submit, delete,
 * export and empty-row operations.
 */
package kd.tmc.fpm.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

public class ExecBiasAnalysProp  extends TmcBillDataProp {
    public final static String HEAD_BODYSYS = "bodysys";
    public final static String HEAD_REPORTORG = "reportorg";
    public final static String HEAD_REPORTTYPE = "reporttype";
    public final static String HEAD_REPORTPERIOD = "reportperiod";
    public final static String HEAD_SOURCEBILLTYPE = "sourcebilltype";
    public final static String HEAD_SOURCEBILL = "sourcebill";
    public final static String HEAD_EXRATETABLE = "exratetable";
    public final static String HEAD_EXCHANGERATEDATE = "exchangeratedate";
    public final static String HEAD_AMOUNTUNIT = "amountunit";
    public final static String HEAD_PLANSTATUS = "planstatus";
    public final static String HEAD_REMARK = "remark";
    public final static String HEAD_DECLARESTARTDATE = "declarestartdate";
    public final static String HEAD_DECLAREDEADLINE = "declaredeadline";
    public final static String RETURNCOMMENTS = "returncomments";
    public final static String HEAD_CHANGESTATUS = "changestatus";
    public final static String HEAD_REPORTID = "reportid";
    public final static String HEAD_SOURCE = "source";

    /**
     * Entry keys; ENTRY_AUX_REPORT_DATA_ID is the bare reportdataid, without the aux_ prefix of
     * the other two.
     */
    public final static String ENTRY_ENTITY = "entryentity";
    public final static String ENTRY_AUX_REPORT_DATA_ID = "reportdataid";
    public final static String ENTRY_AUX_BASE_DATA_TYPE = "aux_bdtype";
    public static final String ENTRY_AUX_CONTENT = "aux_content";

    /**
     * Cache key names; the three strings differ, so the items cached under them are stored apart.
     */
    public static final String EXECBIASANALYS_REPORTDATA_MANAGER_CACHE = "execbiasanalys_reportdata_manager_cache";
    
    public static final String PAGE_DIM_MAPPING_CACHE = "page_dim_mapping_cache";

    public static final String SYSTEM_ID_CACHE = "system_id_cache";

    public static final String HEAD_SPREADJS = "spreadap";

    public static final String HEAD_REFRESH_REPORT = "refreshreport";
    public static final String HEAD_REFRESH_IMG = "refreshimg";
    public static final String HEAD_OPENFILTER = "openfilter";

    public static final String HEAD_PAGEDIM1 ="pagedim1";
    public static final String HEAD_PAGEDIM2 ="pagedim2";
    public static final String HEAD_PAGEDIM3 ="pagedim3";

    /**
     * Row filter key pattern for String.format: index 1 gives filter_row_01, equal to
     * HEAD_FILTER_ROW_1; the literal 0 pads single digits only, so 10 gives filter_row_010.
     */
    public static final String HEAD_FILTER_ROW_PRE ="filter_row_0%s";
    public static final String HEAD_FILTER_ROW_1 ="filter_row_01";
    public static final String HEAD_FILTER_ROW_2 ="filter_row_02";

    /**
     * The column filter pattern works the same way, so 3 gives filter_col_03, equal to
     * HEAD_FILTER_COL_3; three column keys are fixed, against two row keys.
     */
    public static final String HEAD_FILTER_COL_PRE = "filter_col_0%s";
    public static final String HEAD_FILTER_COL_1 = "filter_col_01";
    public static final String HEAD_FILTER_COL_2 = "filter_col_02";
    public static final String HEAD_FILTER_COL_3 = "filter_col_03";


    public static final String CURRENTTABLE_MAXROW ="maxrow";
    public static final String CURRENTTABLE_MAXCOL ="maxcol";
    public static final String HEAD_EXEC_BIAS_COL ="exec_bias_col";

    /**
     * Operation keys; showemptyrow and hideemptyrow form an opposite pair.
     */
    public static final String OP_SAVE = "save";
    public static final String OP_SUBMIT = "submit";
    public static final String OP_DELETE = "delete";
    public static final String OP_EXPORTEXCEL = "exportexcel";
    public static final String OP_SHOWEMPTYROW = "showemptyrow";
    public static final String OP_HIDEEMPTYROW = "hideemptyrow";
}

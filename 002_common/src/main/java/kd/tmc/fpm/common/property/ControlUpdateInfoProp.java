/*
 * Holds the string keys for a bill whose header carries an id, a control status and an executing
 * operation. Its entry rows, under entryentity, carry report and report-data ids with lock and
 * fact execute amounts, alongside the keys inherited from TmcBillDataProp.
 */
package kd.tmc.fpm.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

public class ControlUpdateInfoProp  extends TmcBillDataProp {
    /**
     * The request id is read from the header's plain id key.
     */
    public final static String HEAD_REQUEST_ID = "id";

    public static final String HEAD_CONTROL_STATUS = "controlstatus";
    public static final String HEAD_EXECUTE_OP = "executeop";


    /**
     * 所有分录字段列表
     */
    public final static String ENTRY_NAME = "entryentity";
    public final static String ENTRY_REPORT_DATA_ID = "entry_reportdataid";
    public final static String ENTRY_REPORT_ID = "entry_reportid";
    public final static String ENTRY_LOCK_EXECUTE_AMT = "entry_lockexecuteamt";
    public final static String ENTRY_FACT_EXECUTE_AMT = "entry_factexecuteamt";
}

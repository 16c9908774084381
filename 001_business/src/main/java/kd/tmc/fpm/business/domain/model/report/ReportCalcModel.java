/*
 * Lays a report's data out as a grid of cells for calculation. Each non-auxiliary report data item
 * becomes one row, with the metric columns first and the auxiliary-info columns after them. The
 * constructor builds the cell list once, from the values read at that time. refreshCells later
 * rereads the data and updates only the cells whose value has changed, and setValue writes a
 * cell's value into a given receiver. Metric columns read and write amounts through static getter
 * and setter tables keyed by metric number.
 */
package kd.tmc.fpm.business.domain.model.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.fpm.business.spread.datamanager.ReportDataReceiver;
import kd.tmc.fpm.spread.widget.core.Cell;

/**
 * 报表计算模型：报表数据排成单元格，每行一条报表数据（辅助信息行除外），先是各度量列（度量成员编码对应的金额），
 * 再是各辅助资料类型的辅助信息列
 */
public class ReportCalcModel {
    public static final String PLAN_AMT = "planamt";

    /**
     * Filled once in the static block and only read after that. A metric number missing from these
     * tables has no accessor, so getValue or setValue on its column throws NullPointerException;
     * check it with isAmountMetric first.
     */
    private static final Map<String, Function<ReportData, BigDecimal>> AMOUNT_GETTERS = new HashMap<>();
    private static final Map<String, BiConsumer<ReportData, BigDecimal>> AMOUNT_SETTERS = new HashMap<>();

    static {
        metric(PLAN_AMT, ReportData::getPlanAmt, ReportData::setPlanAmt);
        metric("realamt", ReportData::getActAmt, ReportData::setActAmt);
        metric("lockamt", ReportData::getLockAmt, ReportData::setLockAmt);
    }

    private final Report report;
    private final ReportDataReceiver receiver;
    private final List<ReportData> rowDataList;
    private final List<String> metricList;
    private final List<Long> auxTypeList;
    private final List<Cell> cellList = new ArrayList<>();

    /**
     * pageDimMemberIds 不为空时只排含全部这些成员的报表数据；辅助信息列先是 auxTypeIds，再是辅助信息行已有的其他类型
     */
    public ReportCalcModel(Report report, List<String> metricList, List<Long> pageDimMemberIds, List<Long> auxTypeIds) {
        this.report = report;
        this.receiver = new ReportDataReceiver(report);
        this.metricList = metricList;
        // Rows are fixed at construction. A null pageDimMemberIds keeps every non-auxiliary row,
        // and so does an empty list, since containsAll of nothing is true.
        this.rowDataList = report.getReportDataList().stream().filter(data -> !data.isAuxiliaryInfo())
                .filter(data -> pageDimMemberIds == null || data.getDimValList().containsAll(pageDimMemberIds)).collect(Collectors.toList());
        // auxTypeIds must be non-null. distinct keeps first occurrences, so auxTypeIds [7] and
        // auxiliary rows holding types 9 and 7 give the columns [7, 9].
        this.auxTypeList = Stream.concat(auxTypeIds.stream(), report.getReportDataList().stream().filter(ReportData::isAuxiliaryInfo)
                .flatMap(data -> data.getAuxiliaryValMap().keySet().stream())).distinct().collect(Collectors.toList());
        // Cells are built in row-major order: 2 rows, 2 metrics and 1 aux type give 6 cells,
        // (0,0), (0,1), (0,2), (1,0), (1,1), (1,2).
        for (int row = 0; row < rowDataList.size(); row++) {
            for (int col = 0; col < metricList.size() + auxTypeList.size(); col++) {
                cellList.add(new Cell(row, col, getValue(row, col)));
            }
        }
    }

    /** 度量成员编码是否对应报表数据的金额 */
    public static boolean isAmountMetric(String metricNumber) {
        return AMOUNT_GETTERS.containsKey(metricNumber);
    }

    public Report getReport() {
        return report;
    }

    /** 本报表的数据接收器 */
    public ReportDataReceiver getReceiver() {
        return receiver;
    }

    public List<ReportData> getRowDataList() {
        return rowDataList;
    }

    public List<Cell> getCellList() {
        return cellList;
    }

    /** 单元格的值：度量列为金额，辅助信息列为内容 */
    public Object getValue(int row, int col) {
        ReportData data = rowDataList.get(row);
        if (col < metricList.size()) {
            return AMOUNT_GETTERS.get(metricList.get(col)).apply(data);
        }
        // Auxiliary text comes from the receiver's data for this row's id, not from the row
        // itself. With two metrics, column 3 reads auxTypeList index 1, and a missing auxiliary
        // record gives null.
        ReportData auxData = receiver.getReportData(data.getId(), true);
        return auxData == null ? null : auxData.getAuxiliaryValMap().get(auxTypeList.get(col - metricList.size()));
    }

    /** 把单元格的值写入 target 报表中同一条报表数据（按 id） */
    public void setValue(ReportDataReceiver target, int row, int col, Object value) {
        Long reportDataId = rowDataList.get(row).getId();
        if (col < metricList.size()) {
            // Non-null values are parsed from their toString, so a non-numeric value throws
            // NumberFormatException; null clears the amount.
            AMOUNT_SETTERS.get(metricList.get(col)).accept(target.getReportData(reportDataId, false),
                    value == null ? null : new BigDecimal(value.toString()));
        } else {
            target.receiveAuxiliary(reportDataId, auxTypeList.get(col - metricList.size()), value == null ? null : value.toString());
        }
    }

    /** 按报表数据刷新单元格，返回值有变化的单元格 */
    public List<Cell> refreshCells() {
        List<Cell> changedCells = new ArrayList<>();
        for (Cell cell : cellList) {
            Object value = getValue(cell.getRow(), cell.getCol());
            // BigDecimals compare with compareTo, so scale is ignored and 1.0 against 1.00 counts
            // as unchanged; other values use equals, with null equal to null.
            boolean same = cell.getValue() instanceof BigDecimal && value instanceof BigDecimal
                    ? ((BigDecimal) cell.getValue()).compareTo((BigDecimal) value) == 0 : Objects.equals(cell.getValue(), value);
            if (!same) {
                cell.setValue(value);
                changedCells.add(cell);
            }
        }
        return changedCells;
    }

    private static void metric(String number, Function<ReportData, BigDecimal> getter, BiConsumer<ReportData, BigDecimal> setter) {
        AMOUNT_GETTERS.put(number, getter);
        AMOUNT_SETTERS.put(number, setter);
    }
}

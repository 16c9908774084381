/*
 * Immutable record of one edited grid cell, with its row index, column index and new value, handed
 * in batches to the report data manager's updateCellData.
 */
package kd.tmc.fpm.business.spread.datamanager;

/** 编辑过的单元格：行、列与新值 */
public class CellDataUpdateInfo {
    private final int row;
    private final int col;
    private final Object value;

    public CellDataUpdateInfo(int row, int col, Object value) {
        this.row = row;
        this.col = col;
        this.value = value;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public Object getValue() {
        return value;
    }
}

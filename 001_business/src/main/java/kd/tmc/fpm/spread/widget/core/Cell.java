/*
 * A grid cell with a fixed row and column and a changeable value; toString prints it as
 * (row,col)=value, for example (2,3)=100.
 */
package kd.tmc.fpm.spread.widget.core;

/** 表格单元格：行、列与值 */
public class Cell {
    private final int row;
    private final int col;
    private Object value;

    public Cell(int row, int col, Object value) {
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

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "(" + row + "," + col + ")=" + value;
    }
}

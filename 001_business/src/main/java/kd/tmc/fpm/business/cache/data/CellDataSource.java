/*
 * Holds the cells of a page table as one value; the list passed in is kept by reference and
 * returned as is.
 */
package kd.tmc.fpm.business.cache.data;

import java.util.List;

import kd.tmc.fpm.spread.widget.core.Cell;

/** 页面表格中的单元格数据 */
public class CellDataSource {
    private final List<Cell> cellList;

    public CellDataSource(List<Cell> cellList) {
        this.cellList = cellList;
    }

    public List<Cell> getCellList() {
        return cellList;
    }
}

/*
 * Contract for the object that keeps a report's current calculation model and formula set behind a
 * spreadsheet view. A calc model is set first and the formulas are built from it; after that,
 * edits can be applied and the cells whose values changed can be read back.
 */
package kd.tmc.fpm.business.spread.datamanager;

import java.util.List;

import kd.tmc.fpm.business.cache.data.CellDataSource;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.report.ReportCalcModel;
import kd.tmc.fpm.spread.widget.core.Cell;

/** 报表数据管理：报表的单元格、编辑与公式重算 */
public interface IReportDataManagerV2 {

    /** 把表格的单元格值写回接收器的报表 */
    void reverseDataToReportDataReceiver(CellDataSource dataSource, ReportDataReceiver receiver);

    /** 把编辑的值写入报表数据并重算公式，值有变化的单元格见 {@link #getNeedUpdateValList()} */
    void updateCellData(List<CellDataUpdateInfo> updateInfoList, CellDataSource dataSource);

    /** 上次编辑后值有变化的单元格 */
    List<Cell> getNeedUpdateValList();

    FundPlanSystem getSystem();

    Long getReportId();

    void setCurrCalcModel(ReportCalcModel calcModel);

    ReportCalcModel getCurrCalcModel();

    /** 按当前计算模型的报表重建公式 */
    void updateFormulaManager();
}

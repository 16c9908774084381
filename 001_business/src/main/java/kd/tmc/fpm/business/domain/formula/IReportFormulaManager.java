package kd.tmc.fpm.business.domain.formula;

import java.util.List;

/** 报表公式管理：找出变更影响的数据并按公式重算 */
public interface IReportFormulaManager<T> {

    /** 变更数据本身、受其影响的公式数据，以及这些公式的其他操作数 */
    List<T> findEffectData(List<T> sourceDataList);

    /** 重算受 updateVal 影响的公式数据，返回重算过的 */
    List<T> updateData(T updateVal);

    /** 重算受 updateValList 影响的公式数据，返回重算过的 */
    List<T> updateData(List<T> updateValList);
}

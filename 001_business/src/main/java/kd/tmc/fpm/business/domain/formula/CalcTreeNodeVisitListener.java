/*
 * Recalculates formula-derived report amounts while a DAG of tree nodes is walked. For each
 * visited node that is a formula target, it rebuilds the formula as an arithmetic string from the
 * operand nodes' summed amounts and evaluates it with a JavaScript script engine. It writes the
 * result into the node's first ReportData. The nine amount fields are evaluated one at a time, and
 * each recalculated node is recorded in reCalcValSet for the caller to read after the walk.
 */
package kd.tmc.fpm.business.domain.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.index.node.TreeNode;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.spread.formula.Formula;
import kd.tmc.fpm.business.spread.formula.FormulaOperationValUp;
import kd.tmc.fpm.business.spread.formula.FormulaOperatorSymbol;
import kd.tmc.fpm.business.spread.formula.IFormulaOperator;
import kd.tmc.fpm.business.spread.formula.impl.DAGNode;
import kd.tmc.fpm.business.spread.formula.impl.DAGNodeVisitListener;
import kd.tmc.fpm.business.utils.CommonUtils;
import kd.tmc.fpm.business.utils.MetricValueUtils;

import org.apache.commons.collections.CollectionUtils;

public class CalcTreeNodeVisitListener implements DAGNodeVisitListener<TreeNode> {
    private static final Log logger = LogFactory.getLog(CalcTreeNodeVisitListener.class);

    /**
     * A single engine is shared by every instance.
     */
    private static ScriptEngine jsEngine = new ScriptEngineManager().getEngineByName("JavaScript");

    /**
     * Holds each node this listener recalculated; a node visited twice appears once.
     */
    private Set<TreeNode> reCalcValSet = new HashSet<>();
    /**
     * Keyed by each formula's target node. Nodes without an entry are not recalculated.
     */
    private Map<TreeNode, Formula> formulaMap;
    public CalcTreeNodeVisitListener() {
    }

    public CalcTreeNodeVisitListener(Map<TreeNode, Formula> formulaMap) {
        this.formulaMap = formulaMap;
    }

    @Override
    public void visit(DAGNode<TreeNode> node) {
        // 树节点
        TreeNode treeNode = node.getVal();
        Formula formula = formulaMap.get(treeNode);
        if (formula==null){
            return;
        }
        List<Object> dataList = treeNode.getDataList();
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // Only the first ReportData of the target is overwritten, while operand amounts below are
        // summed over all their entries.
        ReportData reportData = (ReportData) dataList.get(0);
        // 计算报表数据
        reportData.setPlanAmt(calculate(formula, ReportData::getPlanAmt));
        reportData.setLockAmt(calculate(formula, ReportData::getLockAmt));
        reportData.setActAmt(calculate(formula, ReportData::getActAmt));
        reportData.setOriginalPlanAmt(calculate(formula, ReportData::getOriginalPlanAmt));
        reportData.setReportPlanAmt(calculate(formula, ReportData::getReportPlanAmt));
        reportData.setOffsetAmt(calculate(formula, ReportData::getOffsetAmt));
        reportData.setHoldLockAmt(calculate(formula, ReportData::getHoldLockAmt));
        reportData.setHoldActAmt(calculate(formula, ReportData::getHoldActAmt));
        reportData.setPlanReferenceAmt(calculate(formula, ReportData::getPlanReferenceAmt));
        reCalcValSet.add(treeNode);
    }

    /**
     * This builds the expression from the formula's operators in deque order and evaluates it. For
     * example, operand A holds plan amounts 10 and 5, then a plus symbol, then operand B has no
     * data: the string becomes "15+0" and evaluates to 15.
     */
    private BigDecimal calculate(Formula formula, Function<ReportData,BigDecimal> amtFunction) {
        StringBuilder sb = new StringBuilder();
        //公式解析
        Deque<IFormulaOperator> rightOperators = formula.getOperator();
        for (IFormulaOperator rightOperator : rightOperators) {
            //公式右侧是数据对象
            if (rightOperator instanceof FormulaOperationValUp) {
                FormulaOperationValUp<TreeNode> formulaOp =
                    (FormulaOperationValUp<TreeNode>) rightOperator;
                TreeNode treeNode = formulaOp.getName();
                List<Object> dataList = treeNode.getDataList();
                if (CollectionUtils.isEmpty(dataList)) {
                    // An operand with no data contributes a literal zero, so the expression stays
                    // well-formed.
                    sb.append("0");
                    continue;
                }
                // Each amount is passed through CommonUtils.getValueIfNull and then summed
                // starting from zero.
                BigDecimal amt = dataList.stream().map(ReportData.class::cast).map(amtFunction).map(CommonUtils::getValueIfNull).reduce(BigDecimal.ZERO, BigDecimal::add);
                sb.append(amt);
                //公式右侧是运算符（+,-,*,/）
            } else if (rightOperator instanceof FormulaOperatorSymbol) {
                sb.append(((FormulaOperatorSymbol) rightOperator).getOpSymbol().getSymbol());
            }
        }
        // 去空格
        String amtExpressScript = sb.toString().trim().replace(" ", "");
        // A formula with no usable operators yields zero without calling the engine.
        if (EmptyUtil.isEmpty(amtExpressScript)) {
            return BigDecimal.ZERO;
        }
        //处理负数
        String script = MetricValueUtils.handleNum(amtExpressScript);

        try {
            Object eval = jsEngine.eval(script);
            if (Objects.isNull(eval)) {
                return BigDecimal.ZERO;
            }
            // The result is parsed from its string form and rounded to the 15 significant digits a
            // double holds, so float artifacts such as 0.1+0.2 = 0.30000000000000004 are dropped.
            // A non-numeric result such as "Infinity" from dividing by zero gives zero below.
            return new BigDecimal(eval.toString(), new MathContext(15));
        } catch (ScriptException | NumberFormatException e) {
            // A script error or an unparseable result is logged and falls through to zero, so a
            // bad formula gives zero amounts instead of stopping the walk.
            logger.error(e);
        }
        return BigDecimal.ZERO;
    }

    public Set<TreeNode> getReCalcValSet() {
        return reCalcValSet;
    }

    /**
     * Lets a caller supply the set that receives recalculated nodes.
     */
    public void setReCalcValSet(Set<TreeNode> reCalcValSet) {
        this.reCalcValSet = reCalcValSet;
    }
}

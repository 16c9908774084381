package kd.tmc.fpm.common.constant;

/**
 * 资金预算实体编号
 *
 */
public class FpmEntityConst {

	/**
	 * 预算组织体系关联的报表类型（分录）
	 */
	public static final String ENTITY_ORGREPORTTYPE = "fpm_orgreporttype";

	/*********************fpm基础模块***************************/
	/**
	 * 预算组织体系
	 */
	public static final String ENTITY_BODYSYSMANAGE = "fpm_bodysysmanage";
	/**
	 * 预算维度成员（基础信息维度成员）
	 */
	public static final String ENTITY_DIMENSIONMEMBER = "fpm_dimensionmember";
	/**
	 * 明细预算字段（分录）
	 */
	@Deprecated
	public static final String ENTITY_DETAILPLANFIELD = "fpm_detailplanfield";
    /**
     * 基础资料（基类）自定义枚举
     */
	public static final String ENTITY_CUSTOMENUM = "fpm_customenum";
    /**
     * 批量新增期间
     */
    public static final String ENTITY_PERIOD_BATCHADD = "fpm_period_batchadd";
    
    /**
	 * 模板成员
	 */
	@Deprecated
	public static final String ENTITY_MEMBERTEMPLETE = "fpm_member";
	
	/**
	 * 预算期间成员
	 */
	@Deprecated
	public static final String ENTITY_PERIODMEMBER = "fpm_member";
	
	/**
	 * 业务科目成员
	 */
	@Deprecated
	public static final String ENTITY_SUBJECTMEMBER = "fpm_member";
	
	/**
	 * 结算科目成员
	 */
	@Deprecated
	public static final String ENTITY_SETLEMENTMEMBER = "fpm_member";
    
	
	
	/**
	 * 资金流项目基础资料模型
	 */
	public static final String ENTITY_FUNDFLOWITEM = "cas_fundflowitem";
	
    /*********************fpm基础-预算维度相关实体***************************/
    /**
     * 预算维度
     */
    public static final String ENTITY_FPM_DIMENSION = "fpm_dimension";

    /**
     * 预算组织成员
     */
    @Deprecated
    public static final String ENTITY_FPM_ORGMEMBER = "fpm_member";

    /**
     * 业务科目公式
     */
    public static final String ENTITY_FPM_SUBJECTFORMULA = "fpm_subjectformula";

    /**
     * 模板基础信息（模板分录）
     */
    public static final String ENTITY_FPM_TEMPLATEBASEINFO = "fpm_templatebaseinfo";
    /**
     * 预算模板
     */
    public static final String ENTITY_FPM_TEMPLATE= "fpm_template";

    /**
     * 预算模板（备份）
     */
    public static final String ENTITY_FPM_TEMPLATE_BAK = "fpm_template_bak";

    /**
     * 预算货币成员
     */
    public static final String ENTITY_FPM_CURRENCYMEMBER = "fpm_currencymember";

    /**
     * 模板基础值（列表）
     */
    public static final String ENTITY_FPM_TEMPLATEBASE = "fpm_templatebase";

    /**
     *  件数明细列表
     */
    public static final String ENTITY_FPM_TEMPLATE_DETAIL = "fpm_template_detail";

    /**
     * 预算报表维度布局（分录）
     */
    public static final String ENTITY_FPM_DIMLAYOUT = "fpm_dimlayout";

    /**
     * 模板固定值（收入成本模板列表，报销模板列表）
     */
    public static final String ENTITY_FPM_TEMPLATE_FIXED = "fpm_template_fixed";

    /**
     * 业务科目属性设置
     */
    public static final String ENTITY_FPM_ACCOUNTPROPSETTING = "fpm_accountpropsetting";

    /**
     * 新明细预算字段
     */
    public static final String ENTITY_DETAILPLANFIELDS = "fpm_detailplanfields";

    /**
     * 新明细预算字段备份
     */
    public static final String ENTITY_DETAILPLANFIELDS_DB = "fpm_detailplanfields_db";

    /**
     * 模板分配与授权
     */
    public static final String ENTITY_FPM_TEMPLATEASSIGNRPTB = "fpm_templateassignrpt";

    /**
     * 树形取数配置
     */
    public static final String ENTITY_FPM_TREEDATASELECT = "fpm_treedataselect";
    
    /**
     * 预算报表
     */
    public static final String ENTITY_FPM_REPORT = "fpm_report";

    /**
     * 预算报表执行类
     */
    public static final String ENTITY_FPM_REPORT_PROCESS = "fpm_report_process";
    
    /**
     * 收入成本预算准备
     */
    public static final String ENTITY_FPM_REPORTPREPARATION = "fpm_reportpreparation";
    
    /**
     * 收入成本预算
     */
    public static final String ENTITY_FPM_REPORTPLAN = "fpm_reportplan";

    /**
     * 预算成员
     */
    public static final String ENTITY_FPM_MEMBER = "fpm_member";

    /**
     * 预算组织成员结算科目
     */
    public static final String ENTITY_FPM_MEMBERSUBJECT = "fpm_membersubject";

    /**
     * 预算时间设置
     */
    public static final String ENTITY_FPM_MODIFYDECLARETIME = "fpm_modifydeclaretime";

    /**
     * 预算报表附件
     */
    public static final String ENTITY_FPM_REPORTATTACHMENT = "fpm_reportattachment";
    
    /*********************fpm基础-匹配规则相关实体***************************/
    
	/**
	 * 匹配规则
	 */
	public static final String ENTITY_FPM_MATCHRULE = "fpm_matchrule";
	
	/*********************fpm执行数相关实体***************************/
	/**
	 * 执行数方案
	 */
	public static final String ENTITY_FPM_EXECUTEPLAN = "fpm_executeplan";

	/**
	 * 执行数方案条件配置
	 */
	public static final String ENTITY_FPM_ABNORMAL_CONDITION = "fpm_abnormal_condition";
	
	/** 分配达成预算-释分关联配置**/
	public static final String ENTITY_FPM_CONTROL_WAY_CONFIG = "fpm_controlwayconfig";
	
	/** 分配达成预算-批量设置**/
	public static final String ENTITY_FPM_BATCH_SET = "fpm_batchset";

	/** 分配达成预算-单据操作**/
	public static final String ENTITY_FPM_BILL_OPERATION = "fpm_billoperation";

    /*********************系统参数 相关实体***************************/
    /**
     * 上下联动配置
     */
    public static final String ENTITY_FPM_EXECUTETIME = "fpm_executetime";
    /**
     * 联动下游配置
     */
    public static final String ENTITY_FPM_LINKSUBREPORT = "fpm_linksubreport";

    /*********************fpm执行数相关实体***************************/
    /**
     * 查询余额单据
     */
    public static final String ENTITY_FPM_QUERYBALANCE = "fpm_querybalance";

    /*********************fpm预算调整数分解***************************/
    /**
     * 预算调整数分解
     */
    public static final String ENTITY_FPM_REPORTPLAN_ADJUST = "fpm_reportplan_adjust";

    /*********************fpm导出进度***************************/
    /**
     * 导出进度
     */
    public static final String ENTITY_FPM_EXPORTPROGRESS = "fpm_exportprogress";

	/*********************fpm流入流出收集/预测***************************/
	/**
	 * 企业信息流入流出收集单据
	 */
	public static final String ENTITY_FPM_INOUTCOLLECT = "fpm_inoutcollect";
	/**
	 * 企业信息流入流出基础收集单据
	 */
	public static final String ENTITY_FPM_INOUTBASEINFO = "fpm_inoutbaseinfo";

	/*********************fpm智能收集相关实体***************************/

	/**
	 * 智能收集方案
	 */
	public static final String ENTITY_FPM_INTELLIGENTCOLLECT = "fpm_intelligentcollect";

	/**
	 * Cron计划生成器
	 */
	public static final String ENTITY_FPM_CRONPLANGENERATE = "fpm_cronplangenerate";
	
	/**
	 * Cron计划维护
	 */
	public static final String ENTITY_FPM_CRONPLANMAINTAIN = "fpm_cronplanmaintain";
	
	/**
	 * 放弃原因
	 */
	public static final String ENTITY_FPM_ABANDONREASON = "fpm_abandonreason";
	
	/**
	 * 审批事项
	 */
	public static final String ENTITY_FPM_APPROVALDISPOSE = "fpm_approvaldispose";

    /**
     * 口径异常收集
     */
    public static final String ENTITY_FPM_SMARTCOLLECT = "fpm_smartcollect";

    /**
     * 执行收集
     */
    public static final String ENTITY_FPM_EXECSMARTCOLLECT = "fpm_execsmartcollect";

    /**
     * 收集日志
     */
    public static final String ENTITY_FPM_COLLECTLOG = "fpm_collectlog";

    /**
     * 归并口径表配置
     */
    public static final String ENTITY_FPM_SUMMARYCONFIG = "fpm_summaryconfig";

    /**
     * 生成归并口径表--批量设置
     */
    public static final String ENTITY_FPM_SUMMARYCONFIGBATCHSET = "fpm_summaryconfigbatchset";

    /**
     * 货币代码映射配置
     */
    public static final String ENTITY_FPM_CURRENCYMAPCONFIG = "fpm_currencymapconfig";

    /**
     * 抵消科目配置
     */
    public static final String ENTITY_FPM_SUBJECTCANCELCONFIG = "fpm_subjectcancelconfig";

    /**
     * 内部交易抵消配置
     */
    public static final String ENTITY_FPM_INTERNALCANCELRULE = "fpm_internalcancelrule";

    /**
     * 内部交易抵消记录
     */
    public static final String ENTITY_FPM_INTERNALCANCELRECORD = "fpm_innercancelrecord";

    /**
     * 预算方案额度
     */
    public static final String ENTITY_FPM_APPROVEDPLANQUOTA = "fpm_approvedplanquota";

    /**
     * 报表预算累计
     */
    public static final String ENTITY_FPM_REPORTPLANSUM = "fpm_reportplansum";

    /**
     * MQ消息
     */
    public static final String ENTITY_TMC_MQ_RECORD = "tmc_mq_record";
    
    /**
     * 固定额度评估
     */
    public static final String ENTITY_FPM_FIXAMTEVALUATE = "fpm_fixamtevaluate";
    
    /**
     * 明细额度评估
     */
    public static final String ENTITY_FPM_DETAILAMTEVALUATE = "fpm_detailamtevaluate";
    
    /**
     * 消息通知设置
     */
    public static final String ENTITY_FPM_MESSAGEINFORM = "fpm_messageinform";

    /**
     * 执行结果
     */
    public static final String ENTITY_FPM_REPULSEOPINION = "fpm_repulseopinion";
    
    /**
     * 模板分析配置信息
     */
    public static final String ENTITY_FPM_TEMPLATE_ANALYSIS = "fpm_template_analysis";
    
    /**
     * 预算单据：报表校验规则配置
     */
    public static final String ENTITY_FPM_REPORT_CHECK_RULE = "fpm_reportcheckrule";
    
    /**
     * 预算模板：辅助项设置
     */
    public static final String ENTITY_FPM_AUXILIARY_FIELDS = "fpm_auxiliaryfields";

    /**
     * 预算组织-指标成员
     */
    public static final String ENTITY_FPM_METRIC_MEMBER = "fpm_metric_member";
    
    /**
     * 获取匹配偏差分析
     */
    public static final String ENTITY_FPM_EXECBIASANALYS = "fpm_execbiasanalys";
    
    /**
     * 批量设置
     */
    public static final String ENTITY_FPM_BATCHSETTING = "fpm_batchsetting";
    
    /**
     * 精确匹配方案
     */
    public static final String ENTITY_FPM_ACCURATEMATCHSCHEME = "fpm_accuratematchscheme";

    /**
     * 汇总计划报表-报表参数
     */
    public static final String ENTITY_FPM_PLAN_SUM_SUB_REPORT = "fpm_plansumsubreport";

    /**
     * 预算平台olap同步日志
     */
    public static final String ENTITY_FPM_OLAP_SYNCLOG = "fpm_olapsynclog";

    /**
     * 预算单据（备份）
     */
    public static final String ENTITY_FPM_REPORT_BAK = "fpm_report_bak";

    /**
     * 全局配置
     */
    public static final String ENTITY_FPM_GLOBAL_CONFIG = "fpm_global_config";

    /**
     * 预算汇总
     */
    public static final String ENTITY_PLAN_SUMMARY = "fpm_plansummary";

    /**
     * 资金头寸分析表
     */
    public static final String ENTITY_FUND_POSITION = "fpm_fundpositiontable";

    /**
     * 计划执行分析表
     */
    public static final String ENTITY_EXEC_ANALYSIS = "fpm_planexecanalys";

    /**
     * 口径综合查询
     */
    public static final String ENTITY_SYNTHESIS_ANALYSIS = "fpm_synthesisquery";

    /**
     * 口径联动执行记录
     */
    public static final String ENTITY_FPM_LINK_EXEC_RECORD = "fpm_linkexecrecord";

    /**
     * 管控方案修改信息
     */
    public static final String ENTITY_FPM_CONTROL_UPDATE_INFO = "fpm_controlupdateinfo";

    /**
     * 管控方案执行过程信息
     */
    public static final String ENTITY_FPM_CONTROL_TRACE_INFO = "fpm_controltraceinfo";

    /**
     * 实际填报科目金额列，内部交易数据化下钻使用
     */
    public static final String ENTITY_FPM_ACTUAL_AMOUNT_FIELD = "fpm_actualamountfield";

}

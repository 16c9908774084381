package kd.tmc.fpm.common.constant;

/**
 * 常用的通用标识
 *
 */
public class GenericConstant {
	
	/**
	 * 分隔符(,)
	 */
	public static final String FIELD_SEPARATOR = ",";

	/**
	 * 分隔符(.)
	 */
	public static final String DATABASE_FIELD_SEPARATOR = ".";
	
	/**
	 * 分隔符(_)
	 */
	public static final String SPLIT_FIELD_SEPARATOR = "_";

	/**
	 * 分隔符(-)
	 */
	public static final String SPLIT_LINE_FIELD_SEPARATOR = "-";

	/**
	 * 分隔符(;)
	 */
	public static final String STRING_FIELD_LINK_SEPARATOR = ";";

	/**
	 * 数据库中多基础资料字段后缀
	 */
	public static final String MULTI_BASE_DATA_FIELD_ID = "fbasedataid";
	
	/**
	 * 生效
	 */
	public static final String DATA_BASE_ENABLED = "1";
	
	/**
	 * 失效
	 */
	public static final String DATA_BASE_DISABLED = "0";

	/**
	 * 基础资料树形结构节点是否叶子节点
	 */
	public static final String DATA_BASE_TREE_NODE_PROP_IS_LEAF = "isleaf";
	
	/**
	 * 基础资料树形结构节点是否叶子节点值Y
	 */
	public static final String DATA_BASE_TREE_NODE_VALUE_IS_LEAF_Y = "1";

	/**
	 * 下推拷贝存放源单的关键字
	 */
	public static final String BOTP_DOWN_PUSH_CONVERT_SOURCE = "ConvertSource";

    /**
     * BOS_USER基础资料编号
     */
    public static final String BOS_USER_ENTITY_NUMBER = "bos_user";

    /**
     * 字段描述分隔符
     */
    public static final String STRING_DESCRIPTION_SEPARATOR = "/";


    /**
     * 序号
     */
    public static final String ENTRY_SEQ_PROP = "seq";

    /**
     * 拼接字符串 #
     */
    public static final String FIELD_SEPARATOR_POUND_SIGN = "#";

    /**
     * 多维数据库取数-报告期间维度
     */
    public static final String MULTI_DIM_DATABASE_REPORT_PERIOD_DIM = "ReportPeriodDim";

    /**
     * 多维数据库取数-版本维度
     */
    public static final String MULTI_DIM_DATABASE_VERSION_DIM = "version";

    /**
     * 多维数据库取数-报表维度
     */
    public static final String MULTI_DIM_DATABASE_MAIN_TABLE_DIM = "maintable";

    /**
     * 多维数据库取数-金额单位类型维度
     */
    public static final String MULTI_DIM_DATABASE_AMOUNT_UNIT_DIM = "amountunit";
}

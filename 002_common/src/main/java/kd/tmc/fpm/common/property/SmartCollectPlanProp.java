/*
 * String keys for a smart collect plan form: bill fields, the field mapping, sync strategy and
 * apply org entries with their sub-field keys, button operation identifiers, and upper-case keys
 * for form state and callbacks. The class extends TmcBaseDataProp, so the keys declared there can
 * also be reached through this class. Nothing here reads the values. Changing one changes the key
 * that every user of the constant looks up.
 */
package kd.tmc.fpm.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

public class SmartCollectPlanProp extends TmcBaseDataProp {

    /* 基础属性*/
    public static final String TARGETBILL = "targetbill";
    /**
     * Lower-case values here and below follow the same style as the field keys, while the
     * upper-case group near the end uses another.
     */
    public static final String SOURCEBILL = "sourcebill";
    //关联类型
    public static final String LINKENTITY = "linkentity";
    //应用条件界面
    public static final String APPLYCONDITION = "applycondition";
    //应用条件保存赋值
    public static final String SAVEAPPLYCONDITION = "saveapplycondition";
    //应用条件标签页
    public static final String SAVEAPPLYCONDITION_TAG = "saveapplycondition_tag";
    //备注
    public static final String REMARK = "remark";
    //排查字段
    public static final String DEBUGFIELD = "debugfield";
    //排查条件
    public static final String DEBUGCONDDIS = "debugcondis";
    //批处理笔数
    public static final String BATCHSIZE = "batchsize";
    /*字段映射单据体*/
    public static final String ENTRY_FIELDMAPPING = "entry_fieldmapping";
    //目标字段描述
    public static final String ENTRY_FIELDMAPPING_TARGETFIELDDESC = "targetfielddesc";
    //目标字段属性
    public static final String ENTRY_FIELDMAPPING_TARGETFIELDPROP = "targetfieldprop";
    //取值方式
    public static final String ENTRY_FIELDMAPPING_VALTYPE = "valtype";
    //取值界面
    public static final String ENTRY_FIELDMAPPING_GETVALUEDESC = "getvaluedesc";
    //同步按钮行
    public static final String ENTRY_SYNC = "sync";
    //同步策略单据体
    public static final String ENTRY_SYNCPROP = "syncprop";
    /**
     * These entry_ prefixed keys have no comment of their own. Unlike the field mapping sub-field
     * keys such as targetfielddesc, their string values keep the entry_ prefix.
     */
    public static final String ENTRY_SYNCSTRATEGY = "entry_syncstrategy";
    public static final String ENTRY_STRATEGY = "entry_strategy";
    public static final String ENTRY_SYNCOPNAME = "entry_syncopname";
    public static final String ENTRY_SYNCIMM = "entry_syncimm";
    public static final String ENTRY_SYNCOPKEY = "entry_syncopkey";

    /* 字段映射单据体子字段*/
    /*取值公式后台拼接字段*/
    public static final String ENTRY_FIELDMAPPING_GETVALUESAVE = "getvaluesave";
    /**
     * The _tag key sits beside getvaluesave in the same pairing as saveapplycondition and
     * saveapplycondition_tag above.
     */
    public static final String ENTRY_FIELDMAPPING_GETVALUESAVE_TAG = "getvaluesave_tag";
    //源字段描述
    public static final String ENTRY_FIELDMAPPING_SOURCEFIELDDESC = "sourcefielddesc";
    //源字段保存
    public static final String ENTRY_FIELDMAPPING_SOURCEFIELDSAVE = "sourcefieldsave";
    //是否判重
    public static final String ENTRY_FIELDMAPPING_JUDGEUNIQUE = "judgeunique";
    //是否必填
    public static final String ENTRY_FIELDMAPPING_MUSTINPUT = "mustinput";
    //是否拦截
    public static final String ENTRY_FIELDMAPPING_ISINTERCEPT = "isintercept";

    /*应用单位*/
    public static final String ENTRY_APPLYORG = "entry_applyorg";
    //单位编码
    public static final String ENTRY_APPLYORG_ORGNO = "orgno";
    //单位
    public static final String ENTRY_APPLYORG_ORG = "org";

    /*按钮IDENTIFY*/
    //添加行
    public static final String OP_ADDENTRY = "addentry";
    //删除行
    public static final String OP_DELENTRY = "delentry";
    //行上移
    public static final String OP_ENTRYUP = "entryup";
    //行下移
    public static final String OP_ENTRYDOWN = "entrydown";
    //额外的新增分录按钮
    public static final String OP_ADDROW = "addrow";
    //额外的删除分录按钮
    public static final String OP_DELROW = "delrow";
    //生成目标
    public static final String OP_GENBILL = "genbill";
    //查看日志
    public static final String OP_COLLECTLOG = "collectlog";
    //保存
    public static final String OP_SAVE = "save";
    //表单加载标志
    //表单标题
    public static final String FORM_TITLE = "FORM_TITLE";
    //高级展开
    public static final String SHOW_ADVANCE_PANEL = "SHOW_ADVANCE_PANEL";
    //基本信息展开
    public static final String SHOW_BASE_PANEL = "SHOW_BASE_PANEL";
    //单据状态
    public static final String SHOW_OP_BTN = "SHOW_OP_BTN";
    //过程变量
    public static final String CALLBACK_BYCONDITION = "CALLBACK_BYCONDITION";
    /**
     * Each upper-case value equals its constant name, which sets these keys apart from the
     * lower-case form identifiers above.
     */
    public static final String CALLBACK_SOURCEFIELDSELECT = "CALLBACK_SOURCEFIELDSELECT";
    public static final String CALLBACK_FORMULA = "CALLBACK_FORMULA";
    public static final String CALLBACK_OP = "CALLBACK_OP";

}

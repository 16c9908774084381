/*
 * Wraps another control execute strategy. It turns each business bill param into a match
 * parameter, matches them against plan report data, and writes the match results and exchange
 * rates back onto the params. beforeDoControl builds the match params and keeps the service result
 * in matchResultListResult. validate runs the match validators on that result. It then fills match
 * info, which copies a param when it has several results and moves failed ones to the context's
 * failed list, and fills rates before delegating. The param list in controlContext is shared and
 * changed in place, so beforeDoControl has to run before validate.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.MatchPropType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.control.BizProps;
import kd.tmc.fpm.business.domain.model.control.ControlAmountCache;
import kd.tmc.fpm.business.domain.model.control.MatchMapping;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.match.MatchParam;
import kd.tmc.fpm.business.domain.model.match.MatchResult;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.match.IControlMatchService;
import kd.tmc.fpm.business.mvc.service.match.factory.ControlMatchServiceFactory;
import kd.tmc.fpm.business.mvc.service.match.validate.impl.MatchValidatorDelegate;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

public class NewMatchInfoBackFillControlExecuteStrategy extends AbstractDecorationControlExecuteStrategy {

    /**
     * Taken from the factory in the constructor, using controlContext, and called once per run in
     * beforeDoControl.
     */
    private IControlMatchService matchService;

    /**
     * 匹配结果
     */
    protected FpmOperateResult<List<MatchResult>> matchResultListResult;

    public NewMatchInfoBackFillControlExecuteStrategy(AbstractControlExecuteStrategy controlExecuteStrategy) {
        super(controlExecuteStrategy);
        // The factory reads controlContext, which can only be done after the super call has run.
        this.matchService = ControlMatchServiceFactory.getDefaultControlMatchService(controlContext);
    }

    @Override
    public void beforeDoControl() {
        // 业务单据转为匹配参数
        List<ControlExecuteParam> controlExecuteParamList = controlContext.getControlExecuteParamList();
        List<MatchParam> matchParamList = new ArrayList<>(controlExecuteParamList.size());

        // 合并到已处理param上的param不再单独匹配
        Set<String> mergeKeys = new HashSet<>(64);
        // A param is skipped when its merge key equals the unique id of a param already added,
        // because the set holds unique ids. Example: if param A with unique id U comes first, a
        // later param B with merge key U gets no match param of its own. getMatchDataResultList
        // later finds B's results through A.
        for (ControlExecuteParam controlExecuteParam : controlExecuteParamList) {
            String mergeKey = controlExecuteParam.getMergeKey();
            if(mergeKeys.contains(mergeKey)){
                continue;
            }

            BillBizInfo billBizInfo = controlExecuteParam.getBillBizInfo();
            BillMatchRule matchRule = controlExecuteParam.getMatchRule();
            // The fund plan system comes from the rule's system id, not the param's.
            Long systemId = matchRule.getSystemId();
            FundPlanSystem system = controlContext.getSystem(systemId);

            MatchParam matchParam = new MatchParam();
            matchParam.setMatchRule(matchRule);
            matchParam.setBillBizInfo(billBizInfo);
            matchParam.setFundPlanSystem(system);
            matchParam.setSubjectId(controlExecuteParam.getSubjectId());
            matchParam.setReportOrgId(controlExecuteParam.getReportOrgId());
            matchParam.setUniqueId(controlExecuteParam.getUniqueId());

            matchParamList.add(matchParam);
            mergeKeys.add(controlExecuteParam.getUniqueId());
        }
        // All params are matched in one batch call. The result is kept in a field because validate
        // and fillAddControlExecuteParamIfNeed read it later.
        matchResultListResult = matchService.match(matchParamList);

        // The wrapped strategy's preparation runs only after matching is done.
        super.beforeDoControl();
    }

    @Override
    public FpmOperateResult<ControlResult> validate() {
        // 找到匹配的报表数据，后续构建事件的进行额度操作
        logger.info("开始匹配校验。。。。");
        // The delegate checks the stored match results against the context and collects its
        // outcome as a control result.
        MatchValidatorDelegate matchValidatorDelegate = new MatchValidatorDelegate(controlContext, matchResultListResult);
        matchValidatorDelegate.validate();

        FpmOperateResult<ControlResult> result = matchValidatorDelegate.getControlResult();
        if (!result.isSuccess()) {
            logger.info("匹配校验失败，{}", result.getMessageList());
            // On failure no match info or rates are filled, and the wrapped validate is never
            // reached.
            return result;
        }

        // Runs only after match validation passes and before the wrapped validate, so that
        // validate sees params that already carry report data and rates.
        fillAddControlExecuteParam();

        return super.validate();
    }

    /**
     * The order matters: fillRateInfo reads the report data and matched report data set in step 1,
     * and it must also cover the copied params that step 1 adds.
     */
    protected void fillAddControlExecuteParam() {
        // 1. 填充匹配信息，必要时补充param
        fillAddControlExecuteParamIfNeed();
        // 2. 获取汇率和汇率日期
        fillRateInfo();
    }

    /**
     * For each param, gets the rate from the bill's matched currency to the currency of the
     * matched report data. It uses the report's rate table and rate date, then initialises the
     * amount cache with the param's matched report data.
     */
    private void fillRateInfo() {
        // 1. 获取币别信息
        Map<String, DynamicObject> currencyMap = queryMatchedCurrencyMap();
        // 2. 填充汇率信息
        ControlAmountCache controlAmountCache = controlContext.getControlAmountCache();
        for (ControlExecuteParam controlExecuteParam : controlContext.getControlExecuteParamList()) {
            ReportData reportData = controlExecuteParam.getReportData();
            FundPlanSystem system = controlContext.getSystem(controlExecuteParam.getSystemId());
            // A merged param reuses the rate and rate date of the param it was merged into, and
            // skips both the rate lookup and the cache init.
            ControlExecuteParam originalControlExecuteParam = controlContext.getOriginalControlExecuteParam(controlExecuteParam.getMergeKey());
            // 存在原始param时，沿用原始param的汇率信息
            if (EmptyUtil.isNoEmpty(originalControlExecuteParam)) {
                controlExecuteParam.setRateDate(originalControlExecuteParam.getRateDate());
                controlExecuteParam.setRate(originalControlExecuteParam.getRate());
                continue;
            }
            // 1. 获取到目标币别id
            // 1.1 找到币别维度
            Dimension currencyDim = system.getMainDimensionByDimType(DimensionType.CURRENCY);
            Object currencyMemberId = reportData.getDimValByDimType(DimensionType.CURRENCY,null);
            // Finds the dimension member whose id is the report data's currency value. get()
            // throws NoSuchElementException when no member has that id.
            DimMember currencyMember = currencyDim.getAllDimMemberList().stream()
                    .filter(cm -> Objects.equals(currencyMemberId, cm.getId()))
                    .findFirst()
                    .get();
            // The member's source id is used as the target currency id for the rate lookup.
            Long targetCurrencyId = currencyMember.getSourceId();

            // 2. 匹配到的数据币别
            BillMatchRule matchRule = controlExecuteParam.getMatchRule();
            BillBizInfo billBizInfo = controlExecuteParam.getBillBizInfo();
            // 2.1 获取匹配到币别的值
            // 2.1.1 获取币别匹配映射
            MatchMapping currencyMatchMapping = matchRule.getMappings().stream()
                    .filter(m -> Objects.equals(currencyDim.getId(),m.getDimId()))
                    .findFirst()
                    .get();
            String matchCurrencyProp = currencyMatchMapping.getBizProp();
            // Takes the first non-null, trimmed value of the bill property mapped to the currency
            // dimension. get() throws when the bill has no such value.
            String matchedCurrencyValue = billBizInfo.getBizProps().stream()
                    .filter(p -> Objects.equals(p.getBizProp(),matchCurrencyProp))
                    .map(BizProps::getValue)
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .map(String::trim)
                    .findFirst()
                    .get();
            // 2.2 根据匹配值找到币别
            // 2.2.1 获取币别值匹配的属性
            String key = String.join("#", currencyMatchMapping.getMatchPropType().getProp(), matchedCurrencyValue);
            // The key is built the same way as in queryMatchedCurrencyMap. Example: prop p with
            // value v gives "p#v".
            DynamicObject matchCurrencyDy = currencyMap.get(key);
            if (Objects.isNull(matchCurrencyDy)) {
                // This throws instead of marking the param failed, so one unknown currency stops
                // the whole run.
                String errMsg = String.format(ResManager.loadKDString("业务单据【%1$s】匹配到的币别【%2$s】找不到对应的币别，请确认后再操作"
                        ,"NewMatchInfoBackFillControlExecuteStrategy_0","tmc-fpm-business"), billBizInfo.getBillNo(), matchedCurrencyValue);
                throw new KDBizException(errMsg);
            }
            // 2.2.2 获取匹配到的币别id和名称
            Long sourceCurrencyId = matchCurrencyDy.getLong("id");
            String sourceCurrencyName = matchCurrencyDy.getString("name");

            logger.info("targetCurrencyId = {},targetCurrencyName:{}，currencyId of matchedReportData: {},currencyName of matchedReportData:{}"
                    , targetCurrencyId, currencyMember.getName(), sourceCurrencyId, sourceCurrencyName);

            // 3. 获取汇率
            // 3.1 获取rateTabId
            Report report = controlStrategyDelegate.getReportById(reportData.getReportId());
            // The source currency (from the bill) is passed before the target currency (from the
            // report data), along with the report's table id and rate date.
            BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(report.getExchangeRateTableId(),
                    sourceCurrencyId, targetCurrencyId, report.getExchangeRateDate());
            controlExecuteParam.setRateDate(report.getExchangeRateDate());
            controlExecuteParam.setRate(exchangeRate);

            // The cache is initialised per param, with that param's matched report data and system
            // id.
            controlAmountCache.init(controlExecuteParam.getMatchedReportDataList(), controlExecuteParam.getSystemId());
        }
    }

    /**
     * @return key:匹配属性#属性值  value：币别
     */
    private Map<String, DynamicObject> queryMatchedCurrencyMap() {
        // Collects the distinct currency values of all params per match prop type. It then runs
        // one bd_currency query per prop type, so the rate loop needs no query per param.
        Map<String, DynamicObject> currencyMap = new HashMap<>(16);

        // 1. 获取所有需要获取的币别信息
        Map<String, Set<String>> currencyValueMap = new HashMap<>(32);
        for (ControlExecuteParam controlExecuteParam : controlContext.getControlExecuteParamList()) {
            // 匹配的币别维度
            BillMatchRule matchRule = controlExecuteParam.getMatchRule();
            FundPlanSystem system = controlContext.getSystem(matchRule.getSystemId());
            Dimension currencyDim = system.getMainDimensionByDimType(DimensionType.CURRENCY);
            // 币别映射属性
            MatchMapping currencyMatchMapping = matchRule.getMappings().stream()
                    .filter(matchMapping -> Objects.equals(matchMapping.getDimId(), currencyDim.getId()))
                    .findFirst()
                    .get();
            String bizProp = currencyMatchMapping.getBizProp();
            MatchPropType matchPropType = currencyMatchMapping.getMatchPropType();

            // 获取到币别名称或则编码
            String currencyValue = controlExecuteParam.getBillBizInfo().getBizProps().stream()
                    .filter(matchedBizProp -> Objects.equals(matchedBizProp.getBizProp(), bizProp))
                    .map(BizProps::getValue)
                    .filter(Objects::nonNull)
                    .map(String::valueOf)
                    .map(String::trim)
                    .findFirst()
                    .get();
            // Values are grouped by prop so that each prop needs only one IN query.
            Set<String> currencyValueSet = currencyValueMap.computeIfAbsent(matchPropType.getProp(), key -> new HashSet<>());
            currencyValueSet.add(currencyValue);
        }

        // 2. 根据属性，分别查询币别
        for (Map.Entry<String, Set<String>> entry : currencyValueMap.entrySet()) {
            // 数据库查询用的字段
            String entryKey = entry.getKey();
            String selectFields = String.join(",","id" , entryKey);
            // The name column is always selected because fillRateInfo reads "name" for logging. It
            // is added only when the key prop is something else, so it never appears twice.
            if(!Objects.equals(entryKey, MatchPropType.NAME.getProp())){
                selectFields = String.join(",",selectFields,MatchPropType.NAME.getProp());
            }
            DynamicObjectCollection currencyDC = QueryServiceHelper.query("bd_currency", selectFields,
                    new QFilter[]{new QFilter(entryKey, "in", entry.getValue())});
            // 建立币别映射
            if (EmptyUtil.isEmpty(currencyDC)) {
                // When no currency matches, those values stay unmapped, and fillRateInfo then
                // throws its currency-not-found error.
                continue;
            }

            for (DynamicObject dynamicObject : currencyDC) {
                String key = String.join("#", entryKey, dynamicObject.getString(entryKey));
                // putIfAbsent keeps the first row when two currencies share the same value for
                // this prop.
                currencyMap.putIfAbsent(key, dynamicObject);
            }
        }
        return currencyMap;
    }

    /**
     * 填充匹配信息，如果有多条匹配组，需要添加param来处理
     */
    protected void fillAddControlExecuteParamIfNeed() {
        // Results are grouped by the same group key that params compute from their bill info and
        // rule, so each param finds all results for its bill and rule.
        List<MatchResult> matchResultList = matchResultListResult.getData();
        List<ControlExecuteParam> controlParamList = controlContext.getControlExecuteParamList();

        // 匹配结果分组后比对，防止某个匹配结果比控制记录多
        Map<String, List<MatchResult>> matchResultGroupMap = matchResultList.stream().collect(Collectors.groupingBy(this::getMatchResultGroupKey));

        // 一条param对应多条匹配结果时，需要分别建立param，进行额度操作
        List<ControlExecuteParam> newParam = new ArrayList<>(4);
        List<ControlExecuteParam> failedControlExecuteParam = new ArrayList<>(64);
        Iterator<ControlExecuteParam> iterator = controlParamList.iterator();
        // Example: a param with three results where result 1 failed keeps result 0, adds a copy
        // filled with result 2 to newParam, and sends a copy carrying result 1's error to the
        // failed list.
        while (iterator.hasNext()) {
            ControlExecuteParam controlExecuteParam = iterator.next();

            List<MatchResult> matchDataResultList = getMatchDataResultList(matchResultGroupMap, controlExecuteParam);
            if (EmptyUtil.isEmpty(matchDataResultList)) {
                // A param with no results stays in the list unchanged.
                continue;
            }

            MatchResult matchResult = matchDataResultList.get(0);
            if (matchResult.isSuccess()) {
                fillMatchInfo(controlExecuteParam, matchResult);
            } else {
                // 如果匹配失败，则不再后续操作
                controlExecuteParam.setFailedCause(matchResult.getErrorMsg());
                failedControlExecuteParam.add(controlExecuteParam);
                // Removing through the iterator is what allows removal while looping. The failed
                // param is handed to the context at the end instead.
                iterator.remove();
            }

            // 如果匹配结果存在多条， 新增param进行处理
            for (int i = 1; i < matchDataResultList.size(); i++) {
                ControlExecuteParam copy = controlExecuteParam.copy();
                MatchResult mr = matchDataResultList.get(i);
                if (mr.isSuccess()) {
                    fillMatchInfo(copy, mr);
                    newParam.add(copy);
                } else {
                    // 如果匹配失败，则不再后续操作
                    copy.setFailedCause(mr.getErrorMsg());
                    failedControlExecuteParam.add(copy);
                }
            }
        }
        // 将新增的param放入控制参数列表
        controlParamList.addAll(newParam);
        failedControlExecuteParam.forEach(controlContext::addFailedControlExecuteParam);
    }

    /**
     * 获取本次控制需要的数据分组
     */
    private List<MatchResult> getMatchDataResultList(Map<String, List<MatchResult>> matchResultGroupMap, ControlExecuteParam controlExecuteParam) {
        // The param's own key is tried first. Merged params were never matched themselves, so they
        // fall back to the key of their original param.
        String key = controlStrategyDelegate.getGroupKey(controlExecuteParam.getBillBizInfo(), controlExecuteParam.getMatchRule());
        List<MatchResult> matchResultList = matchResultGroupMap.get(key);
        if (EmptyUtil.isNoEmpty(matchResultList)) {
            return matchResultList;
        }
        String mergeKey = controlExecuteParam.getMergeKey();
        if (EmptyUtil.isEmpty(mergeKey)) {
            // With no merge key there is nothing to fall back on; the caller skips the param on an
            // empty or null result.
            return matchResultList;
        }

        ControlExecuteParam originalControlExecuteParam = controlContext.getOriginalControlExecuteParam(mergeKey);
        key = controlStrategyDelegate.getGroupKey(originalControlExecuteParam.getBillBizInfo(), originalControlExecuteParam.getMatchRule());
        matchResultList = matchResultGroupMap.get(key);
        return matchResultList;
    }

    private String getMatchResultGroupKey(MatchResult matchResult) {
        return controlStrategyDelegate.getGroupKey(matchResult.getBillBizInfo(), matchResult.getMatchRule());
    }

    /**
     * Moves the match outcome onto the param. The optional list is copied into a new ArrayList, so
     * params filled from the same result do not share that list.
     */
    private void fillMatchInfo(ControlExecuteParam controlExecuteParam, MatchResult matchResult) {
        controlExecuteParam.setMatchedReportDataList(matchResult.getMatchedReportDataList());
        controlExecuteParam.setMatchedSameReportDataList(matchResult.getSameDimReportDataList());
        controlExecuteParam.setOptionalMaybeNeedReportDataList(new ArrayList<>(matchResult.getOptionalReportDataList()));
        logger.info("匹配到的编制数据条数:{}", matchResult.getMatchedReportDataList().size());

        controlExecuteParam.setReportData(matchResult.getReportData());
        controlExecuteParam.setDetailMatchInfo(matchResult.getMatchedDetailDim());
        controlExecuteParam.setReportTypeId(matchResult.getReportTypeId());
        controlExecuteParam.setAccurateMatch(matchResult.isAccurateMatched());
        controlExecuteParam.setDimensionInfoBean(matchResult.getDimensionInfoBean().copy());
    }
}

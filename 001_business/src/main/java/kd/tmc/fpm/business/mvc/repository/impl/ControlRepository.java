/*
 * Implements IControlRepository on top of TmcDataServiceHelper. Each load builds a QFilter, reads
 * only the listed fields and maps the rows into control models, and record saves map models back
 * into new dynamic objects. Execution records in fpm_executeplan store their report data as ids.
 * Reading a control trace therefore first loads the referenced reports through ReportRepository
 * and then resolves those ids. saveControlUpdateInfo writes the records first and then adds the
 * lock and actual amount deltas onto the matching report entry rows.
 */
package kd.tmc.fpm.business.mvc.repository.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.MatchPropType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.enums.PlanExecuteStatus;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BillMatchRule;
import kd.tmc.fpm.business.domain.model.control.ControlStrategy;
import kd.tmc.fpm.business.domain.model.control.ControlTime;
import kd.tmc.fpm.business.domain.model.control.ControlTraceInfo;
import kd.tmc.fpm.business.domain.model.control.ControlUpdateInfo;
import kd.tmc.fpm.business.domain.model.control.MatchMapping;
import kd.tmc.fpm.business.domain.model.control.PlanExecuteRecord;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.mvc.converter.control.ControlTimeConverter;
import kd.tmc.fpm.business.mvc.converter.utils.ConverterUtils;
import kd.tmc.fpm.business.mvc.repository.IControlRepository;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 控制相关数据仓库：执行时机 fpm_executetime，取数规则 fpm_matchrule，控制策略 fpm_controlwayconfig，
 * 执行记录 fpm_executeplan，单据所在的控制链 fpm_controltraceinfo（下游单据沿用上游单据的控制链）
 */
public class ControlRepository implements IControlRepository {

    /**
     * ControlTimeConverter 读取的表头、预占分录、实占分录与受控报表类型字段
     */
    private static final String CONTROL_TIME_FIELDS = "id,enable,bodysys,"
            + "entryentity.prebizbill,entryentity.pretime,entryentity.releasepretime,entryentity.cancelpretime,"
            + "entryentity_actual.actbizbill,entryentity_actual.acttime,entryentity_actual.releaseacttime,entryentity_actual.cancelacttime,"
            + "controlledreporttype.fbasedataid";

    /**
     * Every field read by toPlanExecuteRecord. matchedreportdata, detaildimids and floatdimids are
     * stored as comma-joined id strings, and report is included so loadControlTraceInfo can
     * collect the report ids to load.
     */
    private static final String EXECUTE_RECORD_FIELDS = "id,billid,entitytype,billno,bodysys,matchrule,reporttype,executeop,executestatus,executedate,"
            + "errreason,bizopname,report,reportdata,matchedreportdata,accuratematch,detaildimids,floatdimids,actamount,unreleaseamt,deletestatus,"
            + "relaterecord,originalrecord,controltrace";

    /**
     * 控制策略的刚性控制方式
     */
    private static final String CONTROL_WAY_RIGID = "A";

    /**
     * Used only to load the reports behind execution records, so that their report data can be
     * attached by id.
     */
    private final ReportRepository reportRepository = new ReportRepository();

    @Override
    public List<ControlTime> loadControlTime(Long systemId, Boolean enable) {
        // Filters on both system and enable flag, so only configurations with exactly the given
        // enable state are returned.
        QFilter filter = new QFilter("bodysys.id", "=", systemId).and("enable", "=", enable);
        ControlTimeConverter converter = new ControlTimeConverter();
        // One ControlTime is built per loaded header, and an empty result gives an empty list.
        return Arrays.stream(TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_EXECUTETIME, CONTROL_TIME_FIELDS, filter.toArray()))
                .map(converter::convert).collect(Collectors.toList());
    }

    @Override
    public List<BillMatchRule> loadMatchRule(String entityType) {
        // Loads every match rule for the entity type, whatever its system; each rule still carries
        // its system id.
        DynamicObject[] ruleDys = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_MATCHRULE,
                "id,number,bodysys,entitytype,entryentity.dimension,entryentity.bizprop,entryentity.matchprop",
                new QFilter("entitytype", "=", entityType).toArray());
        return Stream.of(ruleDys).map(ruleDy -> {
            BillMatchRule matchRule = new BillMatchRule();
            matchRule.setId(ruleDy.getLong("id"));
            matchRule.setNumber(ruleDy.getString("number"));
            matchRule.setSystemId(ruleDy.getLong("bodysys"));
            matchRule.setMappings(ruleDy.getDynamicObjectCollection("entryentity").stream().map(row -> {
                MatchMapping mapping = new MatchMapping();
                mapping.setDimId(row.getLong("dimension"));
                mapping.setBizProp(row.getString("bizprop"));
                // Only a matchprop equal to the NAME property maps to NAME; any other value,
                // including null, falls back to NUMBER.
                mapping.setMatchPropType(MatchPropType.NAME.getProp().equals(row.getString("matchprop")) ? MatchPropType.NAME : MatchPropType.NUMBER);
                return mapping;
            }).collect(Collectors.toList()));
            return matchRule;
        }).collect(Collectors.toList());
    }

    @Override
    public List<ControlStrategy> loadControlStrategy(Collection<Long> systemIds) {
        // One query with an in filter covers all given systems, and each strategy keeps its own
        // system id.
        DynamicObject[] strategyDys = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_CONTROL_WAY_CONFIG,
                "id,bodysys,periodtype,controlway,orgs.fbasedataid", new QFilter("bodysys", "in", systemIds).toArray());
        return Stream.of(strategyDys).map(strategyDy -> {
            ControlStrategy controlStrategy = new ControlStrategy();
            controlStrategy.setSystemId(strategyDy.getLong("bodysys"));
            controlStrategy.setPeriodTypeId(strategyDy.getLong("periodtype"));
            // Rigid only when the control way code is "A"; every other code counts as non-rigid.
            controlStrategy.setRigid(CONTROL_WAY_RIGID.equals(strategyDy.getString("controlway")));
            // Collects the selected org ids from the multi-select orgs field.
            controlStrategy.setOrgIds(strategyDy.getDynamicObjectCollection("orgs").stream()
                    .map(org -> org.getLong("fbasedataid.id")).collect(Collectors.toList()));
            return controlStrategy;
        }).collect(Collectors.toList());
    }

    @Override
    public List<ControlTraceInfo> loadControlTraceInfo(Long controlTraceId, Long systemId) {
        // Records must match both the trace and the system, so records of other systems on the
        // same trace are left out.
        QFilter filter = new QFilter("controltrace", "=", controlTraceId).and("bodysys", "=", systemId);
        DynamicObject[] recordDys = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_EXECUTEPLAN, EXECUTE_RECORD_FIELDS, filter.toArray());
        // Distinct report ids across all records, so each report is loaded once.
        Set<Long> reportIds = Stream.of(recordDys).map(recordDy -> recordDy.getLong("report")).collect(Collectors.toSet());
        // Flattens the report data of every loaded report into an id lookup. Collectors.toMap
        // throws IllegalStateException if two entries share an id, and reports that are not
        // returned contribute nothing.
        Map<Long, ReportData> reportDataMap = reportRepository.loadReport(reportIds).stream().map(Report::getReportDataList)
                .flatMap(List::stream).collect(Collectors.toMap(ReportData::getId, Function.identity()));
        // Groups records by entity type and bill id joined with "#"; for example, type X and bill
        // 42 give the key "X#42". The LinkedHashMap keeps groups in the order their first record
        // was loaded, and records inside a group keep their load order.
        Map<String, List<PlanExecuteRecord>> billRecordMap = Stream.of(recordDys).map(recordDy -> toPlanExecuteRecord(recordDy, reportDataMap))
                .collect(Collectors.groupingBy(record -> record.getBillBizInfo().getEntityType() + "#" + record.getBillBizInfo().getBillId(),
                        LinkedHashMap::new, Collectors.toList()));
        return billRecordMap.values().stream().map(recordList -> {
            ControlTraceInfo controlTraceInfo = new ControlTraceInfo();
            // Every group holds at least one record, so get(0) always exists and carries the bill
            // the group shares.
            controlTraceInfo.setBillId(recordList.get(0).getBillBizInfo().getBillId());
            controlTraceInfo.setEntityType(recordList.get(0).getBillBizInfo().getEntityType());
            controlTraceInfo.setExecuteRecordList(recordList);
            return controlTraceInfo;
        }).collect(Collectors.toList());
    }

    @Override
    public Long loadControlTraceId(Long billId, String entityType) {
        QFilter filter = new QFilter("billid", "=", billId).and("entitytype", "=", entityType);
        DynamicObject traceDy = TmcDataServiceHelper.loadSingle(FpmEntityConst.ENTITY_FPM_CONTROL_TRACE_INFO, "controltrace", filter.toArray());
        // A missing trace row yields null instead of an id.
        return traceDy == null ? null : traceDy.getLong("controltrace");
    }

    @Override
    public void saveControlTraceId(Long billId, String entityType, Long controlTraceId) {
        // Builds a fresh link object on each call; no existing link for the bill is looked up
        // first.
        DynamicObject traceDy = TmcDataServiceHelper.newDynamicObject(FpmEntityConst.ENTITY_FPM_CONTROL_TRACE_INFO);
        traceDy.set("billid", billId);
        traceDy.set("entitytype", entityType);
        traceDy.set("controltrace", controlTraceId);
        TmcDataServiceHelper.save(new DynamicObject[]{traceDy});
    }

    @Override
    public void savePlanExecuteRecord(List<PlanExecuteRecord> planExecuteRecordList) {
        // Converts every record with toDynamicObject and saves them all in one batch call.
        TmcDataServiceHelper.save(planExecuteRecordList.stream().map(ControlRepository::toDynamicObject).toArray(DynamicObject[]::new));
    }

    @Override
    public void saveControlUpdateInfo(ControlUpdateInfo controlUpdateInfo) {
        // New and updated records are saved together in one batch, and this happens before any
        // report amount changes are applied.
        List<PlanExecuteRecord> planExecuteRecordList = new ArrayList<>(controlUpdateInfo.getSavePlanExecuteRecordList());
        planExecuteRecordList.addAll(controlUpdateInfo.getUpdatePlanExecuteRecordList());
        savePlanExecuteRecord(planExecuteRecordList);
        // Report data ids from both change maps. An id found in only one map gets zero added for
        // the other amount.
        Set<Long> reportDataIds = new HashSet<>(controlUpdateInfo.getLockAmtChangeMap().keySet());
        reportDataIds.addAll(controlUpdateInfo.getActAmtChangeMap().keySet());
        // With no amount changes, nothing else is loaded or saved.
        if (reportDataIds.isEmpty()) {
            return;
        }
        // Loads only the id and the two amount columns of the entry rows, for the reports that
        // contain any changed entry id.
        DynamicObject[] reportDys = TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_REPORT, "id,maindimentry.id,maindimentry.lockamt,maindimentry.realamt",
                new QFilter("maindimentry.id", "in", reportDataIds).toArray());
        for (DynamicObject reportDy : reportDys) {
            for (DynamicObject row : reportDy.getDynamicObjectCollection("maindimentry")) {
                Long reportDataId = row.getLong("id");
                // Changes are deltas added to the stored amounts; for example, lockamt 100 with a
                // change of -30 becomes 70. Rows with no entry in a map get BigDecimal.ZERO added
                // and keep their value.
                row.set("lockamt", row.getBigDecimal("lockamt").add(controlUpdateInfo.getLockAmtChangeMap().getOrDefault(reportDataId, BigDecimal.ZERO)));
                row.set("realamt", row.getBigDecimal("realamt").add(controlUpdateInfo.getActAmtChangeMap().getOrDefault(reportDataId, BigDecimal.ZERO)));
            }
        }
        // Saves all loaded reports in one batch after every row has been updated.
        TmcDataServiceHelper.save(reportDys);
    }

    /**
     * Rebuilds a record from a loaded row. Report data ids are resolved through reportDataMap, so
     * an id that is not in the map gives null.
     */
    private static PlanExecuteRecord toPlanExecuteRecord(DynamicObject recordDy, Map<Long, ReportData> reportDataMap) {
        PlanExecuteRecord record = new PlanExecuteRecord();
        record.setId(recordDy.getLong("id"));
        BillBizInfo billBizInfo = new BillBizInfo();
        billBizInfo.setBillId(recordDy.getLong("billid"));
        billBizInfo.setEntityType(recordDy.getString("entitytype"));
        billBizInfo.setBillNo(recordDy.getString("billno"));
        record.setBillBizInfo(billBizInfo);
        record.setSystemId(recordDy.getLong("bodysys"));
        record.setMatchRuleId(recordDy.getLong("matchrule"));
        record.setReportTypeId(recordDy.getLong("reporttype"));
        record.setExecuteOpType(PlanExecuteOpType.get(recordDy.getString("executeop")));
        record.setExecuteStatus(PlanExecuteStatus.getByNumber(recordDy.getString("executestatus")));
        record.setExecuteDate(recordDy.getDate("executedate"));
        record.setErrReason(recordDy.getString("errreason"));
        record.setBizOpName(recordDy.getString("bizopname"));
        record.setReportData(reportDataMap.get(recordDy.getLong("reportdata")));
        // Each comma-separated id becomes the matching ReportData. Ids missing from the map appear
        // as null elements, so the list length stays the same.
        record.setMatchedReportDataList(toIdList(recordDy.getString("matchedreportdata")).stream()
                .map(reportDataMap::get).collect(Collectors.toList()));
        record.setAccurateMatch(recordDy.getBoolean("accuratematch"));
        record.setDetailMatchedDimIdS(toIdList(recordDy.getString("detaildimids")));
        record.setFloatMatchedDimIdS(toIdList(recordDy.getString("floatdimids")));
        record.setActAmount(recordDy.getBigDecimal("actamount"));
        record.setUnReleaseAmt(recordDy.getBigDecimal("unreleaseamt"));
        record.setDeleteStatus(recordDy.getBoolean("deletestatus"));
        // A zero id, meaning an empty reference, becomes null.
        record.setRelateRecordId(toId(recordDy.getLong("relaterecord")));
        record.setOriginalRecordId(toId(recordDy.getLong("originalrecord")));
        record.setControlTraceId(toId(recordDy.getLong("controltrace")));
        return record;
    }

    private static DynamicObject toDynamicObject(PlanExecuteRecord record) {
        // Copies every persisted field, including the id, into a new fpm_executeplan object for
        // saving.
        DynamicObject recordDy = TmcDataServiceHelper.newDynamicObject(FpmEntityConst.ENTITY_FPM_EXECUTEPLAN);
        recordDy.set("id", record.getId());
        recordDy.set("billid", record.getBillBizInfo().getBillId());
        recordDy.set("entitytype", record.getBillBizInfo().getEntityType());
        recordDy.set("billno", record.getBillBizInfo().getBillNo());
        recordDy.set("bodysys", record.getSystemId());
        recordDy.set("matchrule", record.getMatchRuleId());
        recordDy.set("reporttype", record.getReportTypeId());
        // Op type and status are stored by their numbers, so both must be set; they are read back
        // with get and getByNumber.
        recordDy.set("executeop", record.getExecuteOpType().getNumber());
        recordDy.set("executestatus", record.getExecuteStatus().getNumber());
        recordDy.set("executedate", record.getExecuteDate());
        recordDy.set("errreason", record.getErrReason());
        recordDy.set("bizopname", record.getBizOpName());
        ReportData reportData = record.getReportData();
        // Report and report data both come from the single ReportData; without one, both fields
        // are written as null.
        recordDy.set("report", reportData == null ? null : reportData.getReportId());
        recordDy.set("reportdata", reportData == null ? null : reportData.getId());
        // A null matched list is written as an empty string. Otherwise the ids are joined with
        // commas; for example, [7, 9] becomes "7,9", which toIdList parses back.
        List<ReportData> matchedReportDataList = record.getMatchedReportDataList() == null ? Collections.emptyList() : record.getMatchedReportDataList();
        recordDy.set("matchedreportdata", matchedReportDataList.stream().map(data -> String.valueOf(data.getId())).collect(Collectors.joining(",")));
        recordDy.set("accuratematch", record.isAccurateMatch());
        recordDy.set("detaildimids", toIdString(record.getDetailMatchedDimIdS()));
        recordDy.set("floatdimids", toIdString(record.getFloatMatchedDimIdS()));
        recordDy.set("actamount", record.getActAmount());
        recordDy.set("unreleaseamt", record.getUnReleaseAmt());
        recordDy.set("deletestatus", record.getDeleteStatus());
        recordDy.set("relaterecord", record.getRelateRecordId());
        recordDy.set("originalrecord", record.getOriginalRecordId());
        recordDy.set("controltrace", record.getControlTraceId());
        return recordDy;
    }

    private static List<Long> toIdList(String ids) {
        // Parses a comma-separated id string via splitCodes, so null or blank gives an empty list;
        // a non-numeric piece throws NumberFormatException.
        return ConverterUtils.splitCodes(ids).stream().map(Long::valueOf).collect(Collectors.toList());
    }

    private static String toIdString(List<Long> ids) {
        // Inverse of toIdList. A null list is written as an empty string and reads back as an
        // empty list, not null.
        return ids == null ? "" : ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private static Long toId(long id) {
        // Maps the zero of an empty reference to null.
        return id == 0L ? null : id;
    }
}

package kd.tmc.fpm.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.model.control.BizProps;

/**
 * A plan system under control: monthly periods (type M) in the year 2026 (type Y), currency CNY for bd_currency
 * "CNY", a match rule for the bill entity (org, date, subject, currency, amount), pre-occupy on submit/audit,
 * release on pay, delete on unsubmit, actual write on pay, cancel on cancelpay; a rigid strategy for type M; B's effective plan report (auditor 7, informant 8)
 * and A's effective sum report, 100 per month and subject.
 */
public class ControlFixture extends PlanSystemFixture {
    public final String entity = "cas_paybill" + suffix;
    public final long monthType = DB.genGlobalLongId();
    public final DynamicObject currency = save("bd_currency", "number", "CNY", "name", "人民币");
    public final DynamicObject amountDim = save("fpm_dimension", "bodysystem", system, "dimtype", "detaildim",
            "detaildimtype", DetailDimType.PLAN_AMOUNT.getNumber(), "name", "计划金额");
    public final DynamicObject executeTime = save("fpm_executetime", "bodysys", system, "enable", true);
    public final DynamicObject matchRule;
    public final DynamicObject strategy;
    public final DynamicObject planReport;
    public final DynamicObject sumReport;

    public ControlFixture() {
        period(year, "2026-01-01", "2026-12-31", DB.genGlobalLongId());
        period(jan, "2026-01-01", "2026-01-31", monthType);
        period(feb, "2026-02-01", "2026-02-28", monthType);
        cny.set("sourceid", currency.getPkValue());
        TmcDataServiceHelper.save(new DynamicObject[]{cny});
        matchRule = configure(entity);
        strategy = save("fpm_controlwayconfig", "bodysys", system, "periodtype", monthType, "controlway", "A");
        planReport = report(orgB, BillStatus.AUDIT, ReportStatus.EFFECTIVE);
        planReport.set("auditor", 7L);
        planReport.set("informant", 8L);
        DynamicObject sum = report(orgA, BillStatus.AUDIT, ReportStatus.EFFECTIVE);
        sum.set("reportplantype", "sumplan");
        TmcDataServiceHelper.save(new DynamicObject[]{planReport, sum});
        sumReport = sum;
    }

    /** A match rule (org, date, subject, currency, amount by number) and a pre-occupy row of the execute times for a bill entity. */
    public DynamicObject configure(String billEntity) {
        DynamicObject rule = TmcDataServiceHelper.newDynamicObject("fpm_matchrule");
        rule.set("bodysys", system);
        rule.set("number", "R" + suffix);
        rule.set("entitytype", billEntity);
        Object[][] mappings = {{orgDim, "org"}, {periodDim, "bizdate"}, {subjectDim, "subject"}, {currencyDim, "currency"}, {amountDim, "amount"}};
        for (Object[] mapping : mappings) {
            DynamicObject row = rule.getDynamicObjectCollection("entryentity").addNew();
            row.set("dimension", mapping[0]);
            row.set("bizprop", mapping[1]);
            row.set("matchprop", "number");
        }
        DynamicObject savedRule = TmcDataServiceHelper.save(new DynamicObject[]{rule})[0];
        DynamicObject preTime = executeTime.getDynamicObjectCollection("entryentity").addNew();
        preTime.set("prebizbill", billEntity);
        preTime.set("pretime", ",submit,audit,");
        preTime.set("releasepretime", ",pay,");
        preTime.set("cancelpretime", ",unsubmit,");
        DynamicObject actTime = executeTime.getDynamicObjectCollection("entryentity_actual").addNew();
        actTime.set("actbizbill", billEntity);
        actTime.set("acttime", ",pay,");
        actTime.set("cancelacttime", ",cancelpay,");
        TmcDataServiceHelper.save(new DynamicObject[]{executeTime});
        return savedRule;
    }

    private void period(DynamicObject period, String start, String end, long periodType) {
        period.set("startdate", date(start));
        period.set("enddate", date(end));
        period.set("periodtype", periodType);
        TmcDataServiceHelper.save(new DynamicObject[]{period});
    }

    /** A bill of an org on a date: subject, currency number and amount as its props. */
    public BillBizInfo bill(long billId, String org, String date, String subject, String currencyNumber, String amount) {
        BillBizInfo bill = new BillBizInfo();
        bill.setEntityType(entity);
        bill.setBillId(billId);
        bill.setBillNo("BILL-" + billId);
        List<BizProps> props = new ArrayList<>();
        Object[][] values = {{"org", org}, {"bizdate", date(date)}, {"subject", subject}, {"currency", currencyNumber}, {"amount", new BigDecimal(amount)}};
        for (Object[] value : values) {
            BizProps prop = new BizProps();
            prop.setBizProp((String) value[0]);
            prop.setValue(value[1]);
            props.add(prop);
        }
        bill.setBizProps(props);
        return bill;
    }

    /** The locked amount of a report's row for the period and subject. */
    public BigDecimal lockAmt(DynamicObject report, DynamicObject period, DynamicObject subject) {
        return amount(report, period, subject, "lockamt");
    }

    /** An amount field of a report's row for the period and subject. */
    public BigDecimal amount(DynamicObject report, DynamicObject period, DynamicObject subject, String field) {
        return TmcDataServiceHelper.loadSingle(report.getPkValue(), "fpm_report").getDynamicObjectCollection("maindimentry").stream()
                .filter(row -> row.getLong("period") == id(period) && row.getLong("subject") == id(subject))
                .findFirst().get().getBigDecimal(field);
    }

    /** The stored execute records of a bill. */
    public List<DynamicObject> records(long billId) {
        return Arrays.asList(TmcDataServiceHelper.load("fpm_executeplan", "id",
                new QFilter("billid", "=", billId).and("entitytype", "=", entity).toArray()));
    }

    public static Date date(String date) {
        return java.sql.Date.valueOf(date);
    }
}

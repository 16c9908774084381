/*
 * Builds and saves a small fund-plan system for store-backed tests: one system record, four
 * dimensions (org, period, subject, currency), members with parent links, a fixed main template
 * over those four dimensions, and one plan report for org B. Fields initialize in declaration
 * order, so each later field can use earlier ones: members need their dimension, the template
 * needs all four dimensions, and the report needs the template, the members and the system. The
 * constructor runs after every field initializer and adds start dates to the two month members.
 * System, template and report numbers carry a per-instance suffix, while member numbers stay plain
 * and are tied to this fixture's system through bodysystem.
 */
package kd.tmc.fpm.business;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportStatus;

/**
 * A fund plan system saved in the store: org A > B, period year > Jan, Feb, subjects 101 and 102,
 * currency CNY, a fixed main template and B's plan report over Jan/Feb x 101/102 (plan 100 each).
 * Codes carry a unique suffix, so fixtures of several tests do not meet.
 */
public class PlanSystemFixture {
    /**
     * DB.genGlobalLongId gives a fresh id for each instance, so the suffix, and every code built
     * from it, differs between fixtures.
     */
    public final String suffix = "-" + DB.genGlobalLongId();
    public final DynamicObject system = save("fpm_bodysysmanage", "number", "SYS" + suffix, "name", "体系" + suffix);
    public final DynamicObject orgDim = dimension(DimensionType.ORG, "组织");
    public final DynamicObject periodDim = dimension(DimensionType.PERIOD, "期间");
    public final DynamicObject subjectDim = dimension(DimensionType.SUBJECTS, "科目");
    public final DynamicObject currencyDim = dimension(DimensionType.CURRENCY, "币别");
    /**
     * orgB's parent is orgA, which forms the tree A > B. Root members pass null as their parent.
     */
    public final DynamicObject orgA = member(orgDim, "A", null);
    public final DynamicObject orgB = member(orgDim, "B", orgA);
    public final DynamicObject year = member(periodDim, "2026", null);
    /**
     * The year member is the parent of both months, so the report's yearly period spans jan and
     * feb.
     */
    public final DynamicObject jan = member(periodDim, "2026-01", year);
    public final DynamicObject feb = member(periodDim, "2026-02", year);
    public final DynamicObject subject101 = member(subjectDim, "101", null);
    public final DynamicObject subject102 = member(subjectDim, "102", null);
    public final DynamicObject cny = member(currencyDim, "CNY", null);
    public final DynamicObject template = template("T" + suffix);
    /**
     * This field must come last because report() reads template, year, jan, feb, both subjects and
     * cny. A field that had not yet been initialized would be read as null and saved that way.
     */
    public final DynamicObject report = report(orgB, BillStatus.STAGE, ReportStatus.PREPARING);

    public PlanSystemFixture() {
        // The field initializers have already saved jan and feb, so these start dates go onto
        // saved objects and the second save below stores them.
        jan.set("startdate", new Date(1767225600000L));
        feb.set("startdate", new Date(1769904000000L));
        TmcDataServiceHelper.save(new DynamicObject[]{jan, feb});
    }

    public long id(DynamicObject object) {
        // The cast and unboxing require a saved object whose key is a Long. A null key throws
        // NullPointerException.
        return (Long) object.getPkValue();
    }

    public DynamicObject dimension(DimensionType type, String name) {
        // The dimension type is stored as its enum number, which member() copies onto each member.
        return save("fpm_dimension", "bodysystem", system, "dimtype", type.getNumber(), "name", name);
    }

    public DynamicObject member(DynamicObject dimension, String number, DynamicObject parent) {
        // The member copies dimtype from its dimension and uses its number as its name too, so
        // lookups by member code see the same text in both fields.
        return save("fpm_member", "bodysystem", system, "dimension", dimension, "dimtype", dimension.getString("dimtype"),
                "number", number, "name", number, "parent", parent);
    }

    /** A fixed main template over org, period, subject and currency. */
    public DynamicObject template(String number) {
        DynamicObject template = TmcDataServiceHelper.newDynamicObject("fpm_template");
        template.set("model", system);
        template.set("number", number);
        // ReportDataBatchSaveParamTransferStrategyTest's batch save accepts a FIXED template with
        // maintable true. That test clears maintable to get ONLY_MAIN_REPORT.
        template.set("templatetype", "FIXED");
        template.set("maintable", true);
        // Adds one dimentry row per dimension, in the order org, period, subject, currency.
        for (DynamicObject dimension : new DynamicObject[]{orgDim, periodDim, subjectDim, currencyDim}) {
            template.getDynamicObjectCollection("dimentry").addNew().set("dimension", dimension);
        }
        return TmcDataServiceHelper.save(new DynamicObject[]{template})[0];
    }

    /** The org's plan report for the year on the template: one row of plan 100 per month and subject. */
    public DynamicObject report(DynamicObject org, BillStatus billStatus, ReportStatus planStatus) {
        DynamicObject report = TmcDataServiceHelper.newDynamicObject("fpm_report");
        report.set("bodysys", system);
        report.set("template", template);
        report.set("reportperiod", year);
        report.set("reportorg", org);
        // For org B this gives "R-B" plus the suffix, the number that the bill-status error
        // message is expected to quote.
        report.set("number", "R-" + org.getString("number") + suffix);
        report.set("billstatus", billStatus.getNumber());
        report.set("planstatus", planStatus.getNumber());
        // Two months times two subjects gives four rows: Jan/101, Jan/102, Feb/101 and Feb/102.
        // Each row has plan 100, the same org and currency CNY.
        for (DynamicObject period : new DynamicObject[]{jan, feb}) {
            for (DynamicObject subject : new DynamicObject[]{subject101, subject102}) {
                DynamicObject row = report.getDynamicObjectCollection("maindimentry").addNew();
                row.set("system", system);
                row.set("org", org);
                row.set("period", period);
                row.set("subject", subject);
                row.set("currency", cny);
                // The header's reportperiod is the year, while each row's entryreportperiod is its
                // own month.
                row.set("entryreportperiod", period);
                row.set("planamt", new BigDecimal("100"));
                row.set("effectflag", true);
                row.set("maintable", "1");
            }
        }
        return TmcDataServiceHelper.save(new DynamicObject[]{report})[0];
    }

    /**
     * keyValues alternate between field name and value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     * The method is static so tests can save extra records, such as a second system with a
     * duplicate number.
     */
    public static DynamicObject save(String entityNumber, Object... keyValues) {
        DynamicObject object = TmcDataServiceHelper.newDynamicObject(entityNumber);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        return TmcDataServiceHelper.save(new DynamicObject[]{object})[0];
    }
}

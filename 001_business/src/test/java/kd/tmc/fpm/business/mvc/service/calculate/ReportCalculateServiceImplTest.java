/*
 * Runs the report calculation over hand-built reports and checks the resulting plan amount of
 * every row. Each test builds rows with the shared row helper and wraps them in a template with
 * report(). It then passes the fund plan system from system(), whose subject dimension holds the
 * account members and whose period dimension holds two monthly periods. The first test checks that
 * formulas run in dependency order and that a closing subject carries into the next period. The
 * second checks how formulas are generated when a subject has several rows or no rows.
 */
package kd.tmc.fpm.business.mvc.service.calculate;

import static kd.tmc.fpm.business.ReportTestData.plan;
import static kd.tmc.fpm.business.ReportTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ReportInputType;
import kd.tmc.fpm.business.domain.model.calculate.ReportDataFormula;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.AccountMember;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateAccountSetting;
import kd.tmc.fpm.business.mvc.service.calculate.impl.ReportCalculateServiceImpl;
import kd.tmc.fpm.business.mvc.service.calculate.strategy.CustomFormulaGenerateStrategy;

class ReportCalculateServiceImplTest {

    @Test
    void fillsCustomFormulasAndPreviousPeriodValuesInDependencyOrder() {
        // 103 = [101]+[102]; 200 = [100]+[103]; 200 carries over to 100 of the next period
        List<ReportData> rows = Arrays.asList(row(1, 101, 11, 10), row(2, 102, 11, 20), row(3, 103, 11, 0),
            row(4, 100, 11, 5), row(5, 200, 11, 0), row(6, 101, 12, 1), row(7, 102, 12, 2), row(8, 103, 12, 0),
            row(9, 100, 12, 0), row(10, 200, 12, 0));
        Report report = report(rows, setting(103, "[101]+[102]"), setting(200, "[100]+[103]"));

        new ReportCalculateServiceImpl().calculate(system(), report);

        assertEquals(Arrays.asList(10, 20, 30, 5, 35, 1, 2, 3, 35, 38),
            rows.stream().map(r -> plan(rows, r.getId())).collect(Collectors.toList()));
    }

    @Test
    void groupsSeveralRowsOfASubjectAndSkipsFormulasOverSubjectsWithoutData() {
        // 101 has two rows (7, 8) on the same cell; 106 has no data
        List<ReportData> rows = Arrays.asList(row(7, 101, 11, 7), row(8, 101, 11, 8), row(10, 103, 11, 10),
            row(11, 104, 11, 0), row(12, 105, 11, 0));
        Report report = report(rows, setting(104, "[103]-[101]"), setting(105, "[101]+[106]"));

        List<ReportDataFormula> formulas = new CustomFormulaGenerateStrategy().generateFormula(report, system());

        // Only the formula of 104 is generated, for its row 11. The formula over 106 is dropped,
        // and the detail-input setting of 101 yields no formula.
        assertEquals(1, formulas.size());
        assertEquals(Long.valueOf(11), formulas.get(0).getReportDataId());
        // Both rows of 101 are summed inside one bracket, so row 11 gets 10 - (7+8) = -5 while row
        // 12 keeps 0.
        assertEquals("(10)-(7+8)", formulas.get(0).getFormula().getOperator().stream().map(Object::toString)
            .collect(Collectors.joining()));

        new ReportCalculateServiceImpl().calculate(system(), report);
        assertEquals(-5, plan(rows, 11));
        assertEquals(0, plan(rows, 12));
    }

    /**
     * A null entry and a detail-input setting for 101 follow the formula settings. The expected
     * values show 101 keeping its entered amounts, so neither entry changes the result. Period
     * members are listed with February before January, yet the expected values still carry January
     * into February.
     */
    private static Report report(List<ReportData> rows, TemplateAccountSetting... settings) {
        ReportTemplate template = new ReportTemplate();
        TemplateAccountSetting input = setting(101, "[102]");
        input.setInputType(ReportInputType.DETAIL_INPUT);
        List<TemplateAccountSetting> accountSettings = new ArrayList<>(Arrays.asList(settings));
        accountSettings.addAll(Arrays.asList(null, input));
        template.setAccountSettings(accountSettings);
        Report report = new Report();
        report.setTemplate(template);
        report.setReportDataList(rows);
        report.setCurrentAllPeriodMembers(Arrays.asList(period(12, 2), period(11, 1)));
        return report;
    }

    private static TemplateAccountSetting setting(long accountId, String formula) {
        TemplateAccountSetting setting = new TemplateAccountSetting();
        setting.setAccountMemId(accountId);
        setting.setInputType(ReportInputType.FORMULA);
        setting.setFormula(formula);
        return setting;
    }

    /**
     * The last subject, 200, gets period direction "end" and is associated with the first subject,
     * 100, which is the carry-over the first test expects.
     */
    private static FundPlanSystem system() {
        List<DimMember> subjects = new ArrayList<>();
        for (long id : new long[] {100, 101, 102, 103, 104, 105, 106, 200}) {
            AccountMember member = new AccountMember();
            member.setId(id);
            subjects.add(member);
        }
        AccountMember closing = (AccountMember) subjects.get(subjects.size() - 1);
        closing.setPeriodDirection("end");
        closing.setAssociateAccount(subjects.get(0));
        FundPlanSystem system = new FundPlanSystem();
        system.setDimList(Arrays.asList(dimension(1L, DimensionType.SUBJECTS, subjects),
            dimension(2L, DimensionType.PERIOD, new ArrayList<>(Arrays.asList(period(11, 1), period(12, 2))))));
        return system;
    }

    private static Dimension dimension(Long id, DimensionType type, List<DimMember> members) {
        Dimension dimension = new Dimension();
        dimension.setId(id);
        dimension.setDimType(type);
        dimension.setAllDimMemberList(members);
        return dimension;
    }

    private static PeriodMember period(long id, int month) {
        PeriodMember period = new PeriodMember();
        period.setId(id);
        // Each period starts on the first day of its month, so period 11 is January and period 12
        // is February.
        period.setStartDate(java.sql.Date.valueOf(LocalDate.of(2024, month, 1)));
        return period;
    }
}

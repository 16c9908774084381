/*
 * Builds in-memory ReportData rows for formula tests. Each row is keyed by a subject id and a
 * period id under two shared dimension constants, and plan() reads a row's plan amount back by row
 * id.
 */
package kd.tmc.fpm.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;

/** Report rows over a subject dimension (id 1) and a period dimension (id 2). */
public final class ReportTestData {
    public static final TemplateDim SUBJECT = dim(1L, DimensionType.SUBJECTS);
    public static final TemplateDim PERIOD = dim(2L, DimensionType.PERIOD);

    private ReportTestData() {
    }

    public static ReportData row(long id, long subjectId, long periodId, int planAmt) {
        ReportData data = new ReportData();
        data.setId(id);
        data.setDimList(Arrays.asList(SUBJECT, PERIOD));
        // The values are kept in the same order as dimList, subject first and then period. They
        // sit in an ArrayList so code under test can change them.
        data.setDimValList(new ArrayList<>(Arrays.<Object>asList(subjectId, periodId)));
        data.setPlanAmt(BigDecimal.valueOf(planAmt));
        return data;
    }

    public static int plan(List<ReportData> rows, long id) {
        // Takes the first row with a matching id. get() throws NoSuchElementException when no row
        // matches, and intValueExact throws ArithmeticException for a fractional amount or one
        // beyond int range.
        return rows.stream().filter(r -> r.getId() == id).findFirst().get().getPlanAmt().intValueExact();
    }

    private static TemplateDim dim(Long id, DimensionType type) {
        TemplateDim dim = new TemplateDim();
        dim.setDimensionId(id);
        dim.setDimType(type);
        return dim;
    }
}

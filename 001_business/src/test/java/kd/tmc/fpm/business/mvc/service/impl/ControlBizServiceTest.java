/*
 * Drives the control service end to end against stored data. Each test pre-occupies, releases,
 * cancels or writes bill amounts, then reads back two things: the locked and executed amounts on
 * the plan and sum reports, and the execute-plan records written for each bill. The helpers cover
 * the common case of a bill for org B, subject 101, CNY and a January date, and they read the lock
 * on the plan report's January row for subject 101. Links in the bill-link table make a pay bill
 * release its apply bill's pre-occupy. The failover flag turns a failing bill into a stored
 * failure record instead of a failed run.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.ControlFixture;
import kd.tmc.fpm.business.domain.enums.PlanExecuteOpType;
import kd.tmc.fpm.business.domain.model.control.BillBizInfo;
import kd.tmc.fpm.business.domain.service.ControlResult;
import kd.tmc.fpm.business.domain.service.FpmOperateResult;
import kd.tmc.fpm.business.mvc.service.context.ControlContext;
import kd.tmc.fpm.business.mvc.service.params.ControlExecuteParam;

class ControlBizServiceTest {

    private final ControlFixture fixture = new ControlFixture();
    private final ControlBizService service = new ControlBizService();

    /**
     * The last flag is false, so a failing bill fails the whole result rather than being recorded.
     */
    private FpmOperateResult<ControlResult> run(PlanExecuteOpType opType, String operation, BillBizInfo... bills) {
        return service.control(fixture.entity, opType, operation, Arrays.asList(bills), false);
    }

    private BillBizInfo bill(long billId, String amount) {
        return fixture.bill(billId, "B", "2026-01-15", "101", "CNY", amount);
    }

    private int lock() {
        return fixture.lockAmt(fixture.planReport, fixture.jan, fixture.subject101).intValue();
    }

    /**
     * Joins the message list, the error message and every per-id message with "|", so one contains
     * check covers all of them. A null list or null data adds nothing, while a null error message
     * shows as the text null.
     */
    private static String errors(FpmOperateResult<ControlResult> result) {
        ControlResult data = result.getData();
        return Stream.concat(result.getMessageList() == null ? Stream.empty() : result.getMessageList().stream(),
                data == null ? Stream.empty() : Stream.concat(Stream.of(String.valueOf(data.getErrMsg())), data.getErrIdMsgInfo().values().stream()))
                .collect(Collectors.joining("|"));
    }

    /**
     * Sorts the field values of all the bill's execute-plan records, so assertions don't depend on
     * the order the records are found in. Because the values are strings, "-20" sorts before "20".
     */
    private List<String> stored(long billId, String field) {
        return fixture.records(billId).stream().map(record -> TmcDataServiceHelper.loadSingle(record.getPkValue(), "fpm_executeplan").getString(field))
                .sorted().collect(Collectors.toList());
    }

    /**
     * Makes the source bill an upstream bill of the given target bill of the fixture's entity.
     */
    private void link(String sourceEntity, long sourceBillId, long targetBillId) {
        ControlFixture.save("botp_billlink", "sourceentity", sourceEntity, "sourcebillid", sourceBillId, "targetentity", fixture.entity, "targetbillid", targetBillId);
    }

    /** Every row of the stored report gets the plan amount. */
    private static void setPlanAmount(DynamicObject report, String amount) {
        // Edits the freshly loaded copy rather than the passed object and saves it back.
        DynamicObject stored = TmcDataServiceHelper.loadSingle(report.getPkValue(), "fpm_report");
        stored.getDynamicObjectCollection("maindimentry").forEach(row -> row.set("planamt", new BigDecimal(amount)));
        TmcDataServiceHelper.save(new DynamicObject[]{stored});
    }

    /** Bill 1 of an apply entity pre-occupies 30 and is the upstream bill of pay bill 2. */
    private BillBizInfo preOccupyUpstreamBill() {
        String applyEntity = "apply" + fixture.suffix;
        fixture.configure(applyEntity);
        BillBizInfo apply = bill(1L, "30");
        apply.setEntityType(applyEntity);
        // Runs under the apply entity, not the fixture's entity, with failover off.
        service.control(applyEntity, PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", Arrays.asList(apply), false);
        // After this link, submitting pay bill 2 releases part of the 30 locked by bill 1.
        link(applyEntity, 1L, 2L);
        return apply;
    }

    @Test
    void preOccupyLocksTheBillsPlanRowAndTheSumRowOfItsParentOrg() {
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "30")).isSuccess());

        // The same 30 is locked on the plan row and on the sum report row, while February stays at
        // 0. Two records are written, each with 30 unreleased.
        assertEquals(30, lock());
        assertEquals(30, fixture.lockAmt(fixture.sumReport, fixture.jan, fixture.subject101).intValue());
        assertEquals(0, fixture.lockAmt(fixture.planReport, fixture.feb, fixture.subject101).intValue());
        assertEquals(Arrays.asList("C", "C"), stored(1L, "executestatus"));
        assertEquals(Arrays.asList("30", "30"), stored(1L, "unreleaseamt"));
    }

    @Test
    void billsOfOneRunAreCheckedAgainstWhatTheEarlierOnesLocked() {
        // Lifting the sum report to 1000 leaves the plan report as the limit. Bill 1 takes 30 of
        // 100, which leaves 70 for bill 2's 80.
        setPlanAmount(fixture.sumReport, "1000");
        FpmOperateResult<ControlResult> result = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "30"), fixture.bill(2L, "B", "2026-01-20", "101", "CNY", "80"));

        assertFalse(result.isSuccess());
        assertTrue(errors(result).contains("BILL-2") && errors(result).contains("可用余额为70，本次占用80"), errors(result));
        // Bill 1 would fit on its own, yet nothing stays locked once the run fails.
        assertEquals(0, lock());
    }

    @Test
    void anAmountOverTheAvailablePlanFailsUnderARigidStrategyAndWarnsUnderAFlexibleOne() {
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "30"));
        FpmOperateResult<ControlResult> result = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "80"));

        // With 30 already locked, 100 - 30 = 70 is left, so 80 fails. No record is written and the
        // lock stays at 30.
        assertFalse(result.isSuccess());
        assertTrue(errors(result).contains("BILL-2") && errors(result).contains("可用余额为70，本次占用80"), errors(result));
        assertTrue(fixture.records(2L).isEmpty());
        assertEquals(30, lock());

        // Control way B lets the same bill through. The lock rises to 30 + 80 = 110, and a message
        // with the balance text goes to receivers 7 and 8.
        fixture.strategy.set("controlway", "B");
        TmcDataServiceHelper.save(new DynamicObject[]{fixture.strategy});
        FpmOperateResult<ControlResult> warned = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "80"));
        assertTrue(warned.isSuccess(), errors(warned));
        assertEquals(110, lock());
        List<DynamicObject> messages = Arrays.asList(TmcDataServiceHelper.load("bos_message", "content,receivers",
                new QFilter("content", "=", "单据【BILL-2】在体系【" + fixture.system.getString("name") + "】期间【2026-01】的计划可用余额为70，本次占用80，超出可用余额。").toArray()));
        assertTrue(messages.stream().anyMatch(message -> Arrays.asList(message.getString("receivers").split(",")).containsAll(Arrays.asList("7", "8"))));
    }

    @Test
    void aBillInAnotherCurrencyIsConvertedAtTheReportsRate() {
        DynamicObject usd = ControlFixture.save("bd_currency", "number", "USD" + fixture.suffix, "name", "美元");
        // The plan report gets rate table 99 and a rate date on which the rate below is already in
        // effect. USD converts to the report currency at 7, so 10 USD locks 70.
        fixture.planReport.set("exratetable", 99L);
        fixture.planReport.set("exchangeratedate", ControlFixture.date("2026-01-10"));
        TmcDataServiceHelper.save(new DynamicObject[]{fixture.planReport});
        ControlFixture.save("bd_exrate", "exratetable", 99L, "sourcecurrency", usd.getPkValue(), "targetcurrency", fixture.currency.getPkValue(),
                "effectdate", ControlFixture.date("2026-01-01"), "exrate", new BigDecimal("7"));

        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", fixture.bill(1L, "B", "2026-01-15", "101", "USD" + fixture.suffix, "10")).isSuccess());
        assertEquals(70, lock());
    }

    @Test
    void preOccupyingTheSameBillAgainDeletesOrReleasesItsEarlierPreOccupy() {
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "30"));
        // Submitting bill 1 again with 40 replaces its 30 instead of adding to it, and the earlier
        // record is marked deleted.
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "40")).isSuccess());
        assertEquals(40, lock());
        assertTrue(stored(1L, "deletestatus").contains("true"));

        // An audit of bill 2 after its submit keeps the total at 40 + 20 = 60 and writes a record
        // with execute op D.
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "20"));
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "audit", bill(2L, "20")).isSuccess());
        assertEquals(60, lock());
        assertTrue(stored(2L, "executeop").contains("D"));
    }

    @Test
    void aDownstreamBillReleasesItsUpstreamBillsPreOccupy() {
        BillBizInfo apply = preOccupyUpstreamBill();

        // Bill 2 releases 20 of the apply bill's 30 and locks 20 itself, so the lock stays at 30.
        // The four records hold -20 twice and 20 twice, and the apply bill keeps 30 - 20 = 10
        // unreleased.
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "20")).isSuccess());
        assertEquals(30, lock());
        assertEquals(Arrays.asList("-20", "-20", "20", "20"), stored(2L, "actamount"));
        DynamicObject upstream = TmcDataServiceHelper.load("fpm_executeplan", "unreleaseamt",
                new QFilter("billid", "=", 1L).and("entitytype", "=", apply.getEntityType()).toArray())[0];
        assertEquals(10, upstream.getBigDecimal("unreleaseamt").intValue());
    }

    @Test
    void billsThatMatchNoPlanOrNoSubjectStopAndUnlistedOperationsAreNotControlled() {
        // A March date has no plan, which fails the result. An unknown subject 999 throws instead.
        // An operation not set for control succeeds without records or lock.
        FpmOperateResult<ControlResult> noPlan = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", fixture.bill(1L, "B", "2026-03-10", "101", "CNY", "10"));
        assertFalse(noPlan.isSuccess());
        assertTrue(errors(noPlan).contains("计划期间【2026】无生效的资金计划"), errors(noPlan));

        KDBizException noSubject = assertThrows(KDBizException.class,
                () -> run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", fixture.bill(2L, "B", "2026-01-15", "999", "CNY", "10")));
        assertTrue(noSubject.getMessage().contains("单据【BILL-2】") && noSubject.getMessage().contains("匹配不到对应的计划科目"));

        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "approve", bill(3L, "10")).isSuccess());
        assertTrue(fixture.records(3L).isEmpty());
        assertEquals(0, lock());
    }

    @Test
    void controlledReportTypesKeepOnlyTheirPeriodsWhenPreOccupying() {
        DynamicObject executeTime = fixture.executeTime;
        // Adds the year's period type as a controlled report type. The bill then fails with an
        // error naming the year period instead of using its January row.
        executeTime.getDynamicObjectCollection("controlledreporttype").addNew().set("fbasedataid", fixture.year.getLong("periodtype"));
        TmcDataServiceHelper.save(new DynamicObject[]{executeTime});

        FpmOperateResult<ControlResult> result = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "10"));
        assertFalse(result.isSuccess());
        assertTrue(errors(result).contains("计划期间【2026】"), errors(result));
    }

    @Test
    void billsWithOneSignShareAMergeKeyAndTwoUpstreamBillsOfOneTypeMakeAMultiSourceBill() {
        // Bill 2 gets two upstream bills of the same entity type, which makes it multi-source.
        // Bill 1 has no upstream bill.
        link("apply", 5L, 2L);
        link("apply", 6L, 2L);
        ControlContext context = service.createControlContext(fixture.entity, PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit",
                Arrays.asList(bill(1L, "10"), bill(2L, "20"), fixture.bill(3L, "B", "2026-01-15", "102", "CNY", "10")));

        List<ControlExecuteParam> params = context.getControlExecuteParamList();
        // Bills 1 and 2 share subject 101 and a sign, so bill 2's merge key is bill 1's unique id.
        // Bill 3, on subject 102, has no merge key, whether null or empty.
        assertEquals(params.get(0).getUniqueId(), params.get(1).getMergeKey());
        assertEquals("", params.get(2).getMergeKey() == null ? "" : params.get(2).getMergeKey());
        assertTrue(context.isMultiSource(2L));
        assertFalse(context.isMultiSource(1L));
    }

    @Test
    void cancellingAPreOccupyReturnsItsLockAndMarksTheRecordDeleted() {
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "30"));
        // Unsubmit returns the 30 on both reports. The two records left undeleted carry execute op
        // E.
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_DELETE, "unsubmit", bill(1L, "30")).isSuccess());

        assertEquals(0, lock());
        assertEquals(0, fixture.lockAmt(fixture.sumReport, fixture.jan, fixture.subject101).intValue());
        assertEquals(Arrays.asList("E", "E"), fixture.records(1L).stream().map(record -> TmcDataServiceHelper.loadSingle(record.getPkValue(), "fpm_executeplan"))
                .filter(record -> !record.getBoolean("deletestatus")).map(record -> record.getString("executeop")).collect(Collectors.toList()));
    }

    @Test
    void cancellingAnUpstreamPreOccupyRechecksTheAmountItsDownstreamBillReleased() {
        BillBizInfo apply = preOccupyUpstreamBill();
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "20"));
        // Cutting the plan to 25 makes the recheck of bill 2's 20 fail with 5 available. The
        // withdrawal fails and the lock stays at 30.
        setPlanAmount(fixture.planReport, "25");

        FpmOperateResult<ControlResult> result = service.control(apply.getEntityType(), PlanExecuteOpType.PRE_OCCUPY_DELETE, "unsubmit", Arrays.asList(apply), false);
        assertFalse(result.isSuccess());
        assertTrue(errors(result).contains("可用余额为5，本次占用20"), errors(result));
        assertEquals(30, lock());
    }

    @Test
    void releasingAPreOccupyWritesAReleaseOfItsUnreleasedAmountAndABillWithoutRecordsIsDropped() {
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "30"));
        // Releasing bill 1 writes -30 on both rows against its 30 and zeroes every unreleased
        // amount, so the lock drops to 0.
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_RELEASE, "pay", bill(1L, "30")).isSuccess());

        assertEquals(0, lock());
        assertEquals(Arrays.asList("-30", "-30", "30", "30"), stored(1L, "actamount"));
        assertEquals(Arrays.asList("0", "0", "0", "0"), stored(1L, "unreleaseamt"));

        // Bill 9 has no pre-occupy to release, so it is skipped and the run still succeeds.
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_RELEASE, "pay", bill(9L, "30")).isSuccess());
        assertTrue(fixture.records(9L).isEmpty());
    }

    @Test
    void cancellingAnActualWriteReversesItsExecutedAmount() {
        // An actual write raises the executed amount without locking anything. Cancelling it
        // brings the amount back to 0 and leaves two records with op A and two with op B, two of
        // the four marked deleted.
        assertTrue(run(PlanExecuteOpType.WRITE, "pay", bill(1L, "30")).isSuccess());
        assertEquals(30, fixture.amount(fixture.planReport, fixture.jan, fixture.subject101, "realamt").intValue());

        assertTrue(run(PlanExecuteOpType.CANCEL, "cancelpay", bill(1L, "30")).isSuccess());
        assertEquals(0, fixture.amount(fixture.planReport, fixture.jan, fixture.subject101, "realamt").intValue());
        assertEquals(Arrays.asList("A", "A", "B", "B"), stored(1L, "executeop"));
        assertEquals(Arrays.asList("false", "false", "true", "true"), stored(1L, "deletestatus"));
        assertEquals(0, lock());
    }

    @Test
    void theBalanceQueryReportsAMatchFailureAndSavesNothing() {
        // The balance query reports the same missing-plan error a run would, and it succeeds for a
        // bill that has a plan. Neither query writes records or locks.
        FpmOperateResult<ControlResult> result = service.queryBalance(fixture.entity, PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit",
                Arrays.asList(fixture.bill(1L, "B", "2026-03-10", "101", "CNY", "10")));

        assertFalse(result.isSuccess());
        assertTrue(errors(result).contains("无生效的资金计划"), errors(result));
        assertTrue(service.queryBalance(fixture.entity, PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", Arrays.asList(bill(2L, "10"))).isSuccess());
        assertTrue(fixture.records(1L).isEmpty() && fixture.records(2L).isEmpty());
        assertEquals(0, lock());

        // A normal pre-occupy afterwards still ends at 30, just as it would without the queries.
        preOccupyUpstreamBill();
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "20"));
        assertEquals(30, lock());
    }

    @Test
    void failoverSavesAFailureRecordForTheFailingBillAndSucceeds() {
        // With failover on, 150 against the 100 available doesn't fail the run. Both records get
        // status D with the balance error, and nothing is locked.
        FpmOperateResult<ControlResult> result = service.control(fixture.entity, PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit",
                Arrays.asList(bill(1L, "150")), true);

        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList("D", "D"), stored(1L, "executestatus"));
        assertTrue(stored(1L, "errreason").get(0).contains("可用余额为100，本次占用150"));
        assertEquals(0, lock());

        // Unsubmitting the failure records returns no lock. A new submit of 50 then succeeds, with
        // two of the four records marked deleted.
        run(PlanExecuteOpType.PRE_OCCUPY_DELETE, "unsubmit", bill(1L, "150"));
        assertEquals(0, lock());
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(1L, "50")).isSuccess());
        assertEquals(Arrays.asList("false", "false", "true", "true"), stored(1L, "deletestatus"));
        assertEquals(50, lock());
    }

    @Test
    void failoverFailsOnlyTheBillWithoutAPlanAndFastFailNamesIt() {
        BillBizInfo noPlan = fixture.bill(2L, "C", "2026-01-15", "101", "CNY", "10");
        // Org C is added as a member under org A, but no plan exists for it, so only bill 2 lacks
        // a plan.
        fixture.member(fixture.orgDim, "C", fixture.orgA);
        assertTrue(service.control(fixture.entity, PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", Arrays.asList(bill(1L, "30"), noPlan), true).isSuccess());
        assertEquals(30, lock());
        // Bill 2 gets a single failure record whose reason names only bill 2, while bill 1 locks
        // its 30.
        assertEquals(Arrays.asList("D"), stored(2L, "executestatus"));
        assertTrue(stored(2L, "errreason").get(0).contains("BILL-2") && !stored(2L, "errreason").get(0).contains("BILL-1"), stored(2L, "errreason").get(0));

        // With failover off, the same bill fails the run and the errors name it.
        FpmOperateResult<ControlResult> fastFail = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(3L, "30"), noPlan);
        assertFalse(fastFail.isSuccess());
        assertTrue(errors(fastFail).contains("BILL-2"), errors(fastFail));
    }

    /** Apply bill 1 (30, of which pay bill 2 releases 20) and apply bill 4 (10), both pre-occupied. */
    private List<BillBizInfo> twoPreOccupiedApplyBills() {
        BillBizInfo apply = preOccupyUpstreamBill();
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "20"));
        BillBizInfo other = bill(4L, "10");
        other.setEntityType(apply.getEntityType());
        // Bill 4 also runs under the apply entity and adds its 10 to the 30 already locked.
        service.control(apply.getEntityType(), PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", Arrays.asList(other), false);
        return Arrays.asList(apply, other);
    }

    @Test
    void failoverWithdrawalCancelsTheBillThatFitsAndRecordsTheRechecksFailure() {
        List<BillBizInfo> applies = twoPreOccupiedApplyBills();
        BillBizInfo apply = applies.get(0);
        // With the plan at 25, withdrawing apply bill 4 frees its 10 and leaves the lock at 30.
        // Apply bill 1's recheck of the 20 released by bill 2 fails and is stored as a D record.
        setPlanAmount(fixture.planReport, "25");

        assertTrue(service.control(apply.getEntityType(), PlanExecuteOpType.PRE_OCCUPY_DELETE, "unsubmit", applies, true).isSuccess());
        assertEquals(30, lock());
        DynamicObject failure = TmcDataServiceHelper.load("fpm_executeplan", "errreason", new QFilter("billid", "=", 1L)
                .and("entitytype", "=", apply.getEntityType()).and("executestatus", "=", "D").toArray())[0];
        assertTrue(failure.getString("errreason").contains("本次占用20，超出可用余额"), failure.getString("errreason"));
    }

    @Test
    void withdrawingTwoBillsUnderAFlexibleStrategySendsEachRechecksWarningOnce() {
        List<BillBizInfo> applies = twoPreOccupiedApplyBills();
        String applyEntity = applies.get(0).getEntityType();
        // Pay bill 5 releases 10 of apply bill 4, so both apply bills now have a downstream bill
        // to recheck.
        link(applyEntity, 4L, 5L);
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(5L, "10"));
        setPlanAmount(fixture.planReport, "25");
        fixture.strategy.set("controlway", "B");
        TmcDataServiceHelper.save(new DynamicObject[]{fixture.strategy});

        assertTrue(service.control(applyEntity, PlanExecuteOpType.PRE_OCCUPY_DELETE, "unsubmit", applies, false).isSuccess());
        // Loads every message and keeps those naming this system. A count of 2 means one warning
        // per rechecked bill, none repeated.
        List<String> warnings = Stream.of(TmcDataServiceHelper.load("bos_message", "content", null)).map(message -> message.getString("content"))
                .filter(content -> content.contains(fixture.system.getString("name"))).collect(Collectors.toList());
        assertEquals(2, warnings.size(), warnings.toString());
    }

    @Test
    void siblingDownstreamBillsReleaseOnlyTheirUpstreamBill() {
        BillBizInfo apply = preOccupyUpstreamBill();
        link(apply.getEntityType(), 1L, 3L);
        // Bill 2 releases 10 of the apply bill's 30, leaving 20 for bill 3. The available amount
        // is 100 - 30 locked + 20 = 90, so 95 fails and 90 passes.
        run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(2L, "10"));

        FpmOperateResult<ControlResult> over = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(3L, "95"));
        assertFalse(over.isSuccess());
        assertTrue(errors(over).contains("可用余额为90，本次占用95"), errors(over));
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", bill(3L, "90")).isSuccess());
        assertEquals(100, lock());
        // Bill 2's records still hold 10 unreleased, so bill 3 released only from the apply bill.
        assertEquals(Arrays.asList("0", "0", "10", "10"), stored(2L, "unreleaseamt"));
    }

    @Test
    void anOrgThatMatchesNoMemberAndABillWithoutPropsAreReportedOrSkipped() {
        // Org Z matches no member of the org dimension, and the result reports this.
        FpmOperateResult<ControlResult> noMember = run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", fixture.bill(1L, "Z", "2026-01-15", "101", "CNY", "10"));
        assertFalse(noMember.isSuccess());
        assertTrue(errors(noMember).contains("在维度【组织】上匹配不到成员"), errors(noMember));

        BillBizInfo noProps = bill(2L, "10");
        // A bill without business properties is skipped and gets no records, while bill 3 in the
        // same run locks its 10.
        noProps.setBizProps(null);
        assertTrue(run(PlanExecuteOpType.PRE_OCCUPY_WRITE, "submit", noProps, bill(3L, "10")).isSuccess());
        assertTrue(fixture.records(2L).isEmpty());
        assertEquals(10, lock());
    }
}

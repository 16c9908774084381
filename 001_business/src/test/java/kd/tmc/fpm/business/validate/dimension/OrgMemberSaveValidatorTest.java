/*
 * Checks OrgMemberSaveValidator on org members built in memory or taken from PlanSystemFixture.
 * The save helper runs the validator on one entity and returns its error messages, which are
 * compared verbatim. New members are checked for a parent already used by bills and for enable and
 * disable dates in order. Saved members fail while reports use them, directly or through their
 * children.
 */
package kd.tmc.fpm.business.validate.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.PlanSystemFixture;
import kd.tmc.fpm.business.domain.enums.BillStatus;
import kd.tmc.fpm.business.domain.enums.ReportStatus;

class OrgMemberSaveValidatorTest {

    /**
     * Message saying that linked plan preparation or summary bills exist, so the parent may not be
     * adjusted.
     */
    private static final String USED = "存在关联的计划编制单据或汇总处理单据，不允许调整上级。";

    private final PlanSystemFixture fixture = new PlanSystemFixture();

    /** The host's save operation: hands the member to the validator and reads back its errors. */
    private static List<String> save(DynamicObject member) {
        OrgMemberSaveValidator validator = new OrgMemberSaveValidator();
        validator.validate(new ExtendedDataEntity[]{new ExtendedDataEntity(member)});
        return validator.getErrorMessages();
    }

    /**
     * Dates are given as epoch milliseconds; null leaves the date unset.
     */
    private DynamicObject newMember(DynamicObject parent, Long enableDate, Long disableDate) {
        DynamicObject member = TmcDataServiceHelper.newDynamicObject("fpm_member");
        member.set("dimension", fixture.orgDim);
        member.set("parent", parent);
        member.set("enabledate", enableDate == null ? null : new Date(enableDate));
        member.set("disabledate", disableDate == null ? null : new Date(disableDate));
        return member;
    }

    @Test
    void newMembersNeedAnUnusedParentAndDatesInOrder() {
        // Equal enable and disable dates pass, since the disable date only must not be earlier.
        assertEquals(Collections.emptyList(), save(newMember(fixture.orgA, 1000L, 1000L)));
        // orgB is already used, so a child cannot be created under it.
        assertEquals(Collections.singletonList("存在关联的计划编制单据或汇总处理单据，不允许创建下级组织。"), save(newMember(fixture.orgB, null, null)));
        // A disable date without an enable date is rejected, and so is a disable date before the
        // enable date.
        assertEquals(Collections.singletonList("设置失效日期时，启用日期不能为空"), save(newMember(null, null, 1000L)));
        assertEquals(Collections.singletonList("失效日期必须不小于启用日期"), save(newMember(null, 2000L, 1000L)));
    }

    @Test
    void savedMembersUsedByReportsThemselvesOrThroughChildrenCannotChange() {
        // Both fixture org members already fail with the used message, one message each.
        assertEquals(Collections.singletonList(USED), save(fixture.orgB));
        assertEquals(Collections.singletonList(USED), save(fixture.orgA));
        // A report on orgA itself adds a second reason, and the validator reports the same message
        // twice instead of merging them.
        fixture.report(fixture.orgA, BillStatus.STAGE, ReportStatus.PREPARING);
        assertEquals(Arrays.asList(USED, USED), save(fixture.orgA));
        // A new member C, with no parent and not used by any report, passes.
        assertEquals(Collections.emptyList(), save(fixture.member(fixture.orgDim, "C", null)));
    }
}

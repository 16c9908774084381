/*
 * Account member that adds a period direction and a linked account, and can list its ancestors by
 * following parent links from the DimMember base class.
 */
package kd.tmc.fpm.business.domain.model.dimension.member;

import java.util.ArrayList;
import java.util.List;

/** 科目成员 */
public class AccountMember extends DimMember {
    /** 期间方向（期初/期末取数），为空时不按期间取数 */
    private String periodDirection;
    /** 关联科目 */
    private DimMember associateAccount;

    public String getPeriodDirection() {
        return periodDirection;
    }

    public void setPeriodDirection(String periodDirection) {
        this.periodDirection = periodDirection;
    }

    public DimMember getAssociateAccount() {
        return associateAccount;
    }

    public void setAssociateAccount(DimMember associateAccount) {
        this.associateAccount = associateAccount;
    }

    /** 全部上级科目，由近及远；一级科目没有上级 */
    public List<DimMember> getAllParentMember() {
        List<DimMember> parents = new ArrayList<>();
        // Follows parent links until one is null; for account A under B under C it returns [B, C].
        // The walk stops only when a parent is null.
        for (DimMember parent = getParent(); parent != null; parent = parent.getParent()) {
            parents.add(parent);
        }
        return parents;
    }
}

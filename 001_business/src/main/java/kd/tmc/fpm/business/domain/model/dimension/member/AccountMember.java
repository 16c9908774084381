package kd.tmc.fpm.business.domain.model.dimension.member;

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
}

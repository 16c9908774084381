/*
 * Base dimension member with an id, a number, a name, an optional source id and a parent link;
 * AccountMember and PeriodMember extend it. Dimension.getDimMemberByMatchVal compares bill values
 * with the name or the number, and the parent links form the chain that
 * AccountMember.getAllParentMember walks.
 */
package kd.tmc.fpm.business.domain.model.dimension.member;

/**
 * 维度成员
 */
public class DimMember {
    private Long id;
    private String number;
    private String name;
    /** 对应的基础资料 id（如币别） */
    private Long sourceId;
    private DimMember parent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DimMember getParent() {
        return parent;
    }

    public void setParent(DimMember parent) {
        this.parent = parent;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }
}

/*
 * A dimension of a fund plan system: its type, member type, optional detail type and full member
 * list. Each lookup method is a linear scan of allDimMemberList that returns the first match or
 * null. getDimMemberByMatchVal resolves a raw bill value to a member by name or by number, as
 * MatchMapping configures. The member list is held by reference and must be set before any lookup
 * is called.
 */
package kd.tmc.fpm.business.domain.model.dimension;

import java.util.List;
import java.util.Objects;

import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.MatchPropType;
import kd.tmc.fpm.business.domain.enums.MemberType;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;

/**
 * 维度
 */
public class Dimension {
    private Long id;
    private String name;
    private DimensionType dimType;
    private MemberType memberType;
    private List<DimMember> allDimMemberList;
    /** 明细维度的类型，主维度为空 */
    private DetailDimType detailDimType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DimensionType getDimType() {
        return dimType;
    }

    public void setDimType(DimensionType dimType) {
        this.dimType = dimType;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
    }

    public List<DimMember> getAllDimMemberList() {
        return allDimMemberList;
    }

    public void setAllDimMemberList(List<DimMember> allDimMemberList) {
        this.allDimMemberList = allDimMemberList;
    }

    public DimMember getDimMemberById(Long memberId) {
        // Compares with member.getId().equals, so a null memberId never matches and yields null,
        // while a member whose own id is null throws NullPointerException.
        return allDimMemberList.stream().filter(member -> member.getId().equals(memberId)).findFirst().orElse(null);
    }

    /** 按成员 id 取成员并转为给定的成员类型，没有时返回 null */
    public <T extends DimMember> T getDimMemberByDimId(Class<T> memberClass, Long memberId) {
        // Class.cast passes a null through unchanged, but throws ClassCastException if the member
        // found is not a T.
        return memberClass.cast(getDimMemberById(memberId));
    }

    public DetailDimType getDetailDimType() {
        return detailDimType;
    }

    public void setDetailDimType(DetailDimType detailDimType) {
        this.detailDimType = detailDimType;
    }

    /**
     * 按单据的取值匹配成员（名称或编码，去掉首尾空白），没有时返回 null
     */
    public DimMember getDimMemberByMatchVal(MatchPropType matchPropType, Object value) {
        // Trims surrounding whitespace, so the value " 1001 " matches number "1001". A null value
        // matches a member whose compared field is also null.
        String matchVal = value == null ? null : value.toString().trim();
        return allDimMemberList.stream()
                .filter(member -> Objects.equals(matchPropType == MatchPropType.NAME ? member.getName() : member.getNumber(), matchVal))
                .findFirst().orElse(null);
    }

    /** 维度的成员（同 {@link #getAllDimMemberList()}） */
    public List<DimMember> getMemberList() {
        return allDimMemberList;
    }
}

/*
 * Builds a FundPlanSystem in memory from three queries scoped to one system: the system header,
 * all of its members and all of its dimensions. Members are first created as typed objects, the
 * kind chosen from their dimension's type, and only then linked to parents and associated
 * accounts, so links resolve whatever the load order. Finally each dimension receives the members
 * whose dimension column points at it, and the dimension list is set on the system.
 */
package kd.tmc.fpm.business.mvc.repository.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.business.domain.enums.DetailDimType;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.FundPlanSystem;
import kd.tmc.fpm.business.domain.model.dimension.member.AccountMember;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;
import kd.tmc.fpm.business.domain.model.dimension.member.PeriodMember;
import kd.tmc.fpm.business.mvc.repository.IDimensionRepository;
import kd.tmc.fpm.common.constant.FpmEntityConst;

/**
 * 体系与维度数据仓库：体系 fpm_bodysysmanage，维度 fpm_dimension（明细维度带明细类型），成员 fpm_member
 */
public class DimensionRepository implements IDimensionRepository {

    @Override
    public FundPlanSystem loadSystem(Long systemId) {
        // Only id and name are selected; the id set on the system is the argument, not the loaded
        // row's id.
        DynamicObject systemDy = TmcDataServiceHelper.loadSingle(FpmEntityConst.ENTITY_BODYSYSMANAGE, "id,name",
                new QFilter("id", "=", systemId).toArray());
        FundPlanSystem system = new FundPlanSystem();
        system.setId(systemId);
        system.setName(systemDy.getString("name"));
        // Members are keyed by id in load order; if two rows share an id, the merge function keeps
        // the first.
        Map<Long, DynamicObject> memberDyMap = Stream.of(TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_MEMBER,
                        "id,number,name,dimension,parent,sourceid,startdate,enddate,periodtype,perioddirection,associateaccount", new QFilter("bodysystem", "=", systemId).toArray()))
                .collect(Collectors.toMap(memberDy -> memberDy.getLong("id"), memberDy -> memberDy, (first, second) -> first, LinkedHashMap::new));
        // Filled as a side effect inside the map step below; collect runs that stream at once, so
        // the map is complete before any member is created.
        Map<Long, DimensionType> dimTypeMap = new LinkedHashMap<>();
        List<Dimension> dimList = Stream.of(TmcDataServiceHelper.load(FpmEntityConst.ENTITY_FPM_DIMENSION, "id,name,dimtype,detaildimtype",
                new QFilter("bodysystem", "=", systemId).toArray())).map(dimDy -> {
            Dimension dimension = new Dimension();
            dimension.setId(dimDy.getLong("id"));
            dimension.setName(dimDy.getString("name"));
            dimension.setDimType(DimensionType.getDimsionByNumber(dimDy.getString("dimtype")));
            dimension.setDetailDimType(DetailDimType.getByNumber(dimDy.getString("detaildimtype")));
            dimTypeMap.put(dimension.getId(), dimension.getDimType());
            return dimension;
        }).collect(Collectors.toList());
        Map<Long, DimMember> memberMap = new LinkedHashMap<>();
        // A member whose dimension is not among the loaded dimensions gets a null type and so
        // becomes a plain DimMember.
        memberDyMap.forEach((id, memberDy) -> memberMap.put(id, newMember(memberDy, dimTypeMap.get(memberDy.getLong("dimension")))));
        // Second pass over the finished map, so a parent listed after its child is still found; an
        // id with no loaded member resolves to null.
        memberMap.forEach((id, member) -> {
            DynamicObject memberDy = memberDyMap.get(id);
            member.setParent(memberMap.get(memberDy.getLong("parent")));
            if (member instanceof AccountMember) {
                ((AccountMember) member).setAssociateAccount(memberMap.get(memberDy.getLong("associateaccount")));
            }
        });
        // Each dimension scans every member, so the cost grows as dimensions times members; order
        // within a dimension follows load order.
        dimList.forEach(dimension -> dimension.setAllDimMemberList(memberMap.values().stream()
                .filter(member -> memberDyMap.get(member.getId()).getLong("dimension") == dimension.getId()).collect(Collectors.toList())));
        system.setDimList(dimList);
        return system;
    }

    /**
     * 期间维的成员为期间成员，科目维的成员为科目成员
     */
    private static DimMember newMember(DynamicObject memberDy, DimensionType dimType) {
        // Whatever the branch, id, number, name and source id are set afterwards on the chosen
        // instance.
        DimMember member;
        if (dimType == DimensionType.PERIOD) {
            PeriodMember periodMember = new PeriodMember();
            periodMember.setStartDate(memberDy.getDate("startdate"));
            periodMember.setEndDate(memberDy.getDate("enddate"));
            periodMember.setPeriodTypeId(memberDy.getLong("periodtype"));
            member = periodMember;
        } else if (dimType == DimensionType.SUBJECTS) {
            AccountMember accountMember = new AccountMember();
            accountMember.setPeriodDirection(memberDy.getString("perioddirection"));
            member = accountMember;
        } else {
            member = new DimMember();
        }
        member.setId(memberDy.getLong("id"));
        member.setNumber(memberDy.getString("number"));
        member.setName(memberDy.getString("name"));
        member.setSourceId(memberDy.getLong("sourceid"));
        return member;
    }
}

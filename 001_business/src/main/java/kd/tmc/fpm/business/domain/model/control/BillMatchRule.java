/*
 * Mutable holder of one match rule: its id, the id of its system, its number, and its list of
 * dimension-to-bill-property mappings.
 */
package kd.tmc.fpm.business.domain.model.control;

import java.util.List;

/**
 * 业务取数规则（fpm_matchrule）：体系、适用单据与维度->单据属性的映射
 */
public class BillMatchRule {
    private Long id;
    private Long systemId;
    private String number;
    /**
     * Null until set.
     */
    private List<MatchMapping> mappings;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<MatchMapping> getMappings() {
        return mappings;
    }

    public void setMappings(List<MatchMapping> mappings) {
        this.mappings = mappings;
    }
}

/*
 * Carries one row of a warning recipient mapping: an organization, its recipients and an enable
 * flag.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 预警接收人映射的一行：组织、接收人员及是否启用
 */
public class ControlWarningRecipientMappingPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long org;
    /**
     * Starts as an empty list. getPersons returns this same list, and setPersons may replace it,
     * even with null.
     */
    private List<Long> persons = new ArrayList<>(16);
    /**
     * Rows are enabled unless set otherwise.
     */
    private boolean status = true;
    private Long bgOrgView;
    private String orgTypeItem;

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Collection<Long> getPersons() {
        return persons;
    }

    public void setPersons(List<Long> persons) {
        this.persons = persons;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Long getBgOrgView() {
        return bgOrgView;
    }

    public void setBgOrgView(Long bgOrgView) {
        this.bgOrgView = bgOrgView;
    }

    public String getOrgTypeItem() {
        return orgTypeItem;
    }

    public void setOrgTypeItem(String orgTypeItem) {
        this.orgTypeItem = orgTypeItem;
    }

}

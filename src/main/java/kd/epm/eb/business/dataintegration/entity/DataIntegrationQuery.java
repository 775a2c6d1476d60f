/*
 * Plain holder of one filter condition: a dimension number and the list of selected members of
 * that dimension.
 */
package kd.epm.eb.business.dataintegration.entity;

import java.util.List;

/**
 * 数据集成过滤条件：一个维度及所选成员
 */
public class DataIntegrationQuery {

    private String dimNumber;
    /**
     * Stays null until the setter is called, so the getter can return null.
     */
    private List<DataIntegrationMemberPojo> dataIntegrationMemberPojoList;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public List<DataIntegrationMemberPojo> getDataIntegrationMemberPojoList() {
        return dataIntegrationMemberPojoList;
    }

    public void setDataIntegrationMemberPojoList(List<DataIntegrationMemberPojo> dataIntegrationMemberPojoList) {
        this.dataIntegrationMemberPojoList = dataIntegrationMemberPojoList;
    }
}

/*
 * Describes one quote entry by table name, quote number, dimension number and member number, with
 * a row id and an update flag. It derives two string keys from these fields for grouping and
 * matching.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import kd.bos.dataentity.utils.StringUtils;

public class DataModelQuoteEntity {

    private String dimensionNumber;
    private String memberNumber;
    private String quoteNumber;

    private String tableName;

    private boolean isUpdate;

    private Long fid;
    /**
     * Joins tableName and quoteNumber in that order. Entries with the same table and quote number
     * share this key even when their dimension or member differ; getLineKey then tells those
     * entries apart.
     */
    public String getMapKey(){
        return StringUtils.join(new String[]{tableName,quoteNumber});
    }

    /**
     * Uses the same two leading fields as getMapKey, then adds dimensionNumber and memberNumber,
     * so each line key narrows one map key down to a single dimension and member pair.
     */
    public String getLineKey(){
        return StringUtils.join(new String[]{tableName,quoteNumber,dimensionNumber,memberNumber});
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getQuoteNumber() {
        return quoteNumber;
    }

    public void setQuoteNumber(String quoteNumber) {
        this.quoteNumber = quoteNumber;
    }



    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}

/*
 * Mutable holder for one field value of one row that is being written to a table. It records the
 * form, the table, the field, the value and the row's JSON, together with the update and skip
 * flags and a lookup of field types. Every accessor is a plain get or set with no checks. The
 * fields are package-private, so classes in the same package can read or change them without going
 * through the setters.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class DataModelCurrentLine {
    // 关联到一个formID
    String formID;
    // 表名称
    String tableName;

    /**
     * Kept separately from tableName and never derived from it; it is null until setMainTableName
     * is called.
     */
    String mainTableName;

    // 字段名
    String fieldName;
    // 需要插入/更新的值
    Object value;
    // 当前行的JsonObj，用于判断需要插入或者是更新
    JSONObject lineJsonObj;

    // 是否是更新操作
    boolean isUpdate;

    // 当前行所关联的表实体
    TableEntity tableEntity;

    // 字段名前缀
    String fieldPart;

    // 该表和字段所对应的type类型
    Map<String, Map<String, String>> fieldAndTypeMap;

    /**
     * Starts as false, so a line is not marked skipped until setSkip(true) is called. The setter
     * is named setSkip while the getter is named isSkip.
     */
    boolean isSkip = false;

    public boolean isSkip() {
        return isSkip;
    }

    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    public String getFieldPart() {
        return fieldPart;
    }

    public void setFieldPart(String fieldPart) {
        this.fieldPart = fieldPart;
    }

    public String getFormID() {
        return formID;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getMainTableName() {
        return mainTableName;
    }

    public void setMainTableName(String mainTableName) {
        this.mainTableName = mainTableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public JSONObject getLineJsonObj() {
        return lineJsonObj;
    }

    public void setLineJsonObj(JSONObject lineJsonObj) {
        this.lineJsonObj = lineJsonObj;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Writes the isUpdate field, which is false until this method is called.
     */
    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }

    public TableEntity getTableEntity() {
        return tableEntity;
    }

    public void setTableEntity(TableEntity tableEntity) {
        this.tableEntity = tableEntity;
    }

    public Map<String, Map<String, String>> getFieldAndTypeMap() {
        return fieldAndTypeMap;
    }

    public void setFieldAndTypeMap(Map<String, Map<String, String>> fieldAndTypeMap) {
        this.fieldAndTypeMap = fieldAndTypeMap;
    }
}

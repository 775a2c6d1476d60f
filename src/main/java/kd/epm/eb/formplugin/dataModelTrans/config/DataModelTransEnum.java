package kd.epm.eb.formplugin.dataModelTrans.config;

/**
 * 体系引入引出的对象：表单及其表，按引出顺序
 */
public enum DataModelTransEnum {

    MODEL("epm_model", "t_eb_model"),
    DIMENSION("epm_dimension", "t_eb_dimension"),
    DIMENSIONVIEW("eb_dimensionview", "t_eb_dimensionview"),
    BUSINESSMODEL("eb_businessmodel", "t_eb_businessmodel");

    private final String formId;

    private final String tableName;

    DataModelTransEnum(String formId, String tableName) {
        this.formId = formId;
        this.tableName = tableName;
    }

    public String getFormId() {
        return formId;
    }

    public String getTableName() {
        return tableName;
    }
}

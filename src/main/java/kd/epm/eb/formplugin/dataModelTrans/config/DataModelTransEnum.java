/*
 * Lists the form and table pairs moved by model transport; DataModelExportTask walks values() in
 * declaration order.
 */
package kd.epm.eb.formplugin.dataModelTrans.config;

/**
 * 体系引入引出的对象：表单及其表，按引出顺序；同一表单的后一张表是前一张表的子表，成员表见 DataModelConfig.membertable
 */
public enum DataModelTransEnum {

    /**
     * Reordering constants changes the export order and can change which table a sub-table's link
     * row names as its father.
     */
    MODEL("epm_model", "t_eb_model"),
    DIMENSION("epm_dimension", "t_eb_dimension"),
    DIMENSIONVIEW("eb_dimensionview", "t_eb_dimensionview"),
    BUSINESSMODEL("eb_businessmodel", "t_eb_businessmodel"),
    CUSTOMPROPERTY("eb_customproperty", "t_eb_customproperty"),
    /**
     * Shares its form id with CUSTOMPROPERTY, so both tables land under one form object in the
     * export JSON.
     */
    CUSTOMPROPERTYVALUE("eb_customproperty", "t_eb_custompropertyvalue"),
    ENTITYMEMBER("epm_entitymembertree", "t_eb_structofent"),
    ACCOUNTMEMBER("epm_accountmembertree", "t_eb_structofaccount"),
    YEARMEMBER("epm_yearmembertree", "t_eb_structoffy"),
    PERIODTYPEMEMBER("epm_periodtypemembertree", "t_eb_structofperiod"),
    PERIODMEMBER("epm_periodmembertree", "t_eb_structofbperiod"),
    VERSIONMEMBER("epm_versionmembertree", "t_eb_structofversion"),
    CURRENCYMEMBER("epm_currencymembertree", "t_eb_structofcurrency"),
    AUDITTRIALMEMBER("epm_audittrialmembertree", "t_eb_structofaudittrial"),
    CHANGETYPEMEMBER("epm_changetypemembertree", "t_eb_structofchangetype"),
    ICMEMBER("epm_icmembertree", "t_eb_structoficentity"),
    DATATYPEMEMBER("epm_datatypemembertree", "t_eb_structofdatetype"),
    METRICMEMBER("epm_metricmembertree", "t_eb_structofmetric"),
    USERDEFINEDMEMBER("epm_userdefinedmembertree", "t_eb_structofdefined");

    /**
     * Form id, the key that groups tables in the export JSON.
     */
    private final String formId;

    /**
     * Physical table name, used directly in the export SQL.
     */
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

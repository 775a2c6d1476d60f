/*
 * Holds shared string and size constants for data-model transfer: column and table names, JSON
 * keys, operation names and the action ids that the controllers pass to close callbacks. Two
 * values are computed when this class loads, so loading it also loads DataModelTransEnum and
 * DataModelCommon.
 */
package kd.epm.eb.formplugin.dataModelTrans.constant;

import kd.epm.eb.formplugin.dataModelTrans.config.DataModelTransEnum;
import kd.epm.eb.formplugin.dataModelTrans.util.DataModelCommon;

/** 
 * 公用的一些常量
 */

public class DataModelConstant {

    /**
     * Equals the number of DataModelTransEnum constants, read once when this class is initialized.
     */
    public static final int     ARRAYDEFAULTSIZE = DataModelTransEnum.values().length;

    public static final int INITSIZE = 16;

    public static final String CON_FNUMBER = "FNUMBER";
    
    public static final String CON_FNAME = "FNAME";
    
    public static final String CON_FID = "FID";
    
    public static final String CON_FDETAILID = "FDETAILID";
    
    public static final String CON_FENTRYID = "FENTRYID";
    
    public static final String CON_T_EB_MODEL = "t_eb_model";
    
    public static final String CON_T_EB_MODEL_L = "t_eb_model_l";
    
    public static final String CON_T_EB_DIMENSION = "t_eb_dimension";
    
    public static final String CON_TOMODELID = "tomodelid";
    
    public static final String CON_FROMMODELID = "frommodelid";
    
    /**
     * The escaped backslashes make this the four characters backslash, r, backslash, n, not an
     * actual line break.
     */
    public static final String CON_RETURN = "\\r\\n";
    
    public static final String CON_LOG_REFIX = "epm_dataModel_import:";
    
    /**
     * The fully qualified name of DataModelCommon, not of this class.
     */
    public static final String CLASSNAME = DataModelCommon.class.getName();

    public static final String CON_TABLENAME = "tablename";

    public static final String CON_FIELDTYPE = "fieldtype";

    public static final String CON_FIELDSHOWNAME = "fieldshowname";

    public static final String CON_FIELDDBNAME = "fielddbname";
    
    public static final String CON_FATHERTABLE = "fathertable";
    
    public static final String CON_FIELDNUMBER = "fieldnumber";
    
    public static final String CON_FATHERRELATIONFIELD = "fatherrelationfield";

    /**
     * Same value as CON_FNUMBER, as DEFAULT_CON_FID below is as CON_FID; DataModelConfig reads
     * JSON rows with these two.
     */
    public static final String DEFAULT_CON_FNUMBER = "FNUMBER";

    public static final String DEFAULT_CON_FID = "FID";

    public static final String CON_VALUE = "value";
    
    public static final String CON_SEC = "sec";


    public static final String INSERT = "insert";

    public static final String DELETE = "delete";

    public static final String UPDATE = "update";
    
    public static final String MODELTYPE = "MODELTYPE";
    
    public static final String DATASET_DIM_TABLE_NAME = "t_eb_datasetdim";
    
    public static final String VIEWENTRY_TABLE_NAME = "t_eb_viewentry";

    //---------------------------------------------前后端动作------------------------------------------------

    /**
     * 体系引出动作
     */
    public static final String DATAMODELEXPORTTASKACTION = "dataModelExportTaskAction";


    /**
     * 体系引入动作
     */
    public static final String DATAMODELIMPORTTASKACTION = "dataModelImportTaskAction";
}

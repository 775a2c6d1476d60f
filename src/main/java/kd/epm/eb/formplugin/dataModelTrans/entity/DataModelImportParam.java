/*
 * Settings for one data model import. The constructor takes whether the target exists, the import
 * type string and the import model type enum; the remaining fields are filled in through setters.
 * Defaults: onlyCheckDataValiad false, isBreakImport true, isSkipErrData false, sqlBatch 6000,
 * attachmentsize 150, useSync true, and an empty DMMainSubImportParam. The ids, model number, file
 * URL, file name and datasource stay null until set. Java serialization of an instance also
 * serializes the objects held in its fields.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import kd.epm.eb.formplugin.dataModelTrans.enums.ImportModelTypeEnum;
import kd.epm.eb.formplugin.dataModelTrans.specialfeild.mainsub.DMMainSubImportParam;

/**
 * @className: DataModelImportParam
 * @description: 数据模型导入参数
 */
public class DataModelImportParam implements Serializable {

    // 是否只校验数据合法性
    private boolean onlyCheckDataValiad = false;

    // 是否是导入已经存在的模型
    private boolean isExist;

    // 导入类型
    private String importType;

    // 导入模型ID
    private Long fromModelID;

    // 目标模型ID
    private Long toModelID;

    /**
     * Set only by the constructor; there is no setter, so it keeps the value given at
     * construction.
     */
    private ImportModelTypeEnum importModelTypeEnum;

    // 批量的大小
    private int sqlBatch = 6000;
    // 是否遇错中断导入
    private boolean isBreakImport = true;
    // 是否遇错跳过数据
    private boolean isSkipErrData = false;
    // 目标模型编码
    private String toModelNumber;
    //文件服务器的路径
    private String fileUrl ;

    /**
     * Has no default and stays null until setFileName is called.
     */
    private String fileName;

    /**
     * A boxed Long that is null until set; unboxing it before then throws a NullPointerException.
     */
    private Long datasourceId;

    //中间文件大小 单位mb
    private int attachmentsize = 150;

    // 是否同步解压组装包
    private boolean useSync = true;

    /**
     * The explicit null matches the default value, so callers of getJsonAllObject must check for
     * null unless a setter has run.
     */
    private JSONObject jsonAllObject = null;

    /**
     * Created with each instance, so getMainSubImportParam is non-null unless the setter is given
     * null.
     */
    private DMMainSubImportParam mainSubImportParam = new DMMainSubImportParam();

    /**
     * This is the only constructor, so every instance needs these three values. None of them is
     * checked, and a null is stored as given.
     */
    public DataModelImportParam(boolean isExist, String importType, ImportModelTypeEnum importModelTypeEnum) {
        this.isExist = isExist;
        this.importType = importType;
        this.importModelTypeEnum = importModelTypeEnum;
    }

    public ImportModelTypeEnum getImportModelTypeEnum() {
        return importModelTypeEnum;
    }

    public DMMainSubImportParam getMainSubImportParam() {
        return mainSubImportParam;
    }

    public int getAttachmentsize() {
        return attachmentsize;
    }

    /**
     * Accepts any int without a range check, replacing the default of 150.
     */
    public void setAttachmentsize(int attachmentsize) {
        this.attachmentsize = attachmentsize;
    }

    public void setMainSubImportParam(DMMainSubImportParam mainSubImportParam) {
        this.mainSubImportParam = mainSubImportParam;
    }

    public boolean isOnlyCheckDataValiad() {
        return onlyCheckDataValiad;
    }

    public void setOnlyCheckDataValiad(boolean onlyCheckDataValiad) {
        this.onlyCheckDataValiad = onlyCheckDataValiad;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public int getSqlBatch() {
        return sqlBatch;
    }

    /**
     * Accepts any int, including zero or a negative value, without checking it.
     */
    public void setSqlBatch(int sqlBatch) {
        this.sqlBatch = sqlBatch;
    }

    public boolean isBreakImport() {
        return isBreakImport;
    }

    public void setBreakImport(boolean breakImport) {
        isBreakImport = breakImport;
    }

    public boolean isSkipErrData() {
        return isSkipErrData;
    }

    public void setSkipErrData(boolean skipErrData) {
        isSkipErrData = skipErrData;
    }

    public String getToModelNumber() {
        return toModelNumber;
    }

    public void setToModelNumber(String toModelNumber) {
        this.toModelNumber = toModelNumber;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFromModelID() {
        return fromModelID;
    }

    public void setFromModelID(Long fromModelID) {
        this.fromModelID = fromModelID;
    }

    public Long getToModelID() {
        return toModelID;
    }

    public void setToModelID(Long toModelID) {
        this.toModelID = toModelID;
    }

    public Long getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(Long datasourceId) {
        this.datasourceId = datasourceId;
    }

    public JSONObject getJsonAllObject() {
        return jsonAllObject;
    }

    public void setJsonAllObject(JSONObject jsonAllObject) {
        this.jsonAllObject = jsonAllObject;
    }

    public boolean isUseSync() {
        return useSync;
    }

    public void setUseSync(boolean useSync) {
        this.useSync = useSync;
    }
}

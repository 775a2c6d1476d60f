/*
 * Serializable request object for an import. Its fields carry most of the same settings as
 * DataModelImportParam, plus a log id, temporary file names, two string-to-string renumbering maps
 * and a URL list. It has the default no-argument constructor and a setter for every field, and it
 * declares no defaults: booleans start false, ints start 0 and objects start null. So sqlBatch is
 * 0 and isBreakImport and useSync are false unless they are copied in, which differs from
 * DataModelImportParam's defaults of 6000, true and true. Code that moves settings between the two
 * classes must copy these fields explicitly.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.formplugin.dataModelTrans.enums.ImportModelTypeEnum;

public class DataModelImportRequest implements Serializable {

    /**
     * A boxed Long that is null until setTransportLogId is called.
     */
    private Long transportLogId;

    private List<String> tempFileNames;

    /**
     * modelNumberResetMap and beforeAfterResetNumberMap are both maps from String to String;
     * nothing in this class relates one to the other.
     */
    private Map<String, String> modelNumberResetMap;

    private Map<String, String> beforeAfterResetNumberMap;

    /**
     * Elements are typed only as Object, so readers must cast each URL entry themselves.
     */
    private List<Object> urls;

    //文件服务器的路径
    private String fileUrl ;
    
    /**
     * Starts at 0, whereas DataModelImportParam starts its attachmentsize at 150. The accessor
     * names also differ in case: getAttachmentSize here, getAttachmentsize there.
     */
    private int attachmentSize;

    private String importType;

    /**
     * Has a setter here, unlike DataModelImportParam, where the enum can only be given through the
     * constructor.
     */
    private ImportModelTypeEnum importModelTypeEnum;

    private Long datasourceId;

    /**
     * fromModelId and toModelId end in "Id", while the matching fields in DataModelImportParam end
     * in "ID". Code that copies between the two classes by name must map them by hand.
     */
    private Long fromModelId;

    private Long toModelId;

    private String fileName;

    /**
     * Defaults to false; the accessors are named isExist and setExist.
     */
    private boolean isExist;

    private boolean isBreakImport;

    private boolean isSkipErrData;

    /**
     * Defaults to 0 and is not checked, so a copy that skips this field passes a batch size of 0
     * along.
     */
    private int sqlBatch;

    /**
     * Defaults to false, the opposite of DataModelImportParam's default of true.
     */
    private boolean useSync;

    public ImportModelTypeEnum getImportModelTypeEnum() {
        return importModelTypeEnum;
    }

    public void setImportModelTypeEnum(ImportModelTypeEnum importModelTypeEnum) {
        this.importModelTypeEnum = importModelTypeEnum;
    }

    public Map<String, String> getBeforeAfterResetNumberMap() {
        return beforeAfterResetNumberMap;
    }

    public void setBeforeAfterResetNumberMap(Map<String, String> beforeAfterResetNumberMap) {
        this.beforeAfterResetNumberMap = beforeAfterResetNumberMap;
    }

    public Map<String, String> getModelNumberResetMap() {
        return modelNumberResetMap;
    }

    public void setModelNumberResetMap(Map<String, String> modelNumberResetMap) {
        this.modelNumberResetMap = modelNumberResetMap;
    }

    public List<String> getTempFileNames() {
        return tempFileNames;
    }

    public void setTempFileNames(List<String> tempFileNames) {
        this.tempFileNames = tempFileNames;
    }

    public Long getTransportLogId() {
        return transportLogId;
    }

    public void setTransportLogId(Long transportLogId) {
        this.transportLogId = transportLogId;
    }

    public List<Object> getUrls() {
        return urls;
    }

    public void setUrls(List<Object> urls) {
        this.urls = urls;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(int attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public Long getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(Long datasourceId) {
        this.datasourceId = datasourceId;
    }

    public Long getFromModelId() {
        return fromModelId;
    }

    public void setFromModelId(Long fromModelId) {
        this.fromModelId = fromModelId;
    }

    public Long getToModelId() {
        return toModelId;
    }

    public void setToModelId(Long toModelId) {
        this.toModelId = toModelId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public int getSqlBatch() {
        return sqlBatch;
    }

    public void setSqlBatch(int sqlBatch) {
        this.sqlBatch = sqlBatch;
    }

    public boolean isUseSync() {
        return useSync;
    }

    public void setUseSync(boolean useSync) {
        this.useSync = useSync;
    }
}

/*
 * Bundles the settings for one data model export: the model id, number and name, the validation
 * and error flags, the output type, model parameters, id filters and main/sub settings. Several
 * fields start with defaults: isCheckDataValiad true, isBreakOutput false, useMultiThread true,
 * useEncry true. mainSubExportParam is created with the object. modelid, the model number and
 * name, exportType, modelParam and filterMaps stay null until they are set.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.formplugin.dataModelTrans.enums.OutputTypeEnum;
import kd.epm.eb.formplugin.dataModelTrans.specialfeild.mainsub.DMMainSubExportParam;

/**
 * @className: DataModelExportParam
 * @description: 数据模型导出参数
 */
public class DataModelExportParam {

    // 模型ID
    private Long modelid;
    // 模型编码
    private String modelNumber;
    // 模型名称
    private String modelName;
    // 是否只校验数据合法性,是否只是做校验,不导出数据
    private boolean isCheckDataValiad = true;
    // 是否遇到错误数据就下错
    private boolean isBreakOutput = false;
    // 导出方式类型
    private OutputTypeEnum exportType;

    // 模型参数
    private ModelParam modelParam;
    // 是否使用多线程导出数据
    private boolean useMultiThread = true;
    // 是否启用json格式压缩
    private boolean useEncry = true;

    /**
     * Maps a string key to a set of Long ids. It has no default and stays null unless
     * setFilterMaps is called, so readers must allow for null.
     */
    private Map<String, Set<Long>> filterMaps;

    // 主子多级特殊字段处理配置参数
    private DMMainSubExportParam mainSubExportParam = new DMMainSubExportParam();

    public DMMainSubExportParam getMainSubExportParam() {
        return mainSubExportParam;
    }

    public void setMainSubExportParam(DMMainSubExportParam mainSubExportParam) {
        this.mainSubExportParam = mainSubExportParam;
    }

    public boolean isUseEncry() {
        return useEncry;
    }

    public void setUseEncry(boolean useEncry) {
        this.useEncry = useEncry;
    }

    public boolean isUseMultiThread() {
        return useMultiThread;
    }

    public void setUseMultiThread(boolean useMultiThread) {
        this.useMultiThread = useMultiThread;
    }


    public boolean isBreakOutput() {
        return isBreakOutput;
    }

    public void setBreakOutput(boolean breakOutput) {
        isBreakOutput = breakOutput;
    }

    public boolean isCheckDataValiad() {
        return isCheckDataValiad;
    }

    /**
     * The field starts as true, so a caller that wants more than validation must set it to false
     * explicitly.
     */
    public void setCheckDataValiad(boolean checkDataValiad) {
        isCheckDataValiad = checkDataValiad;
    }

    /**
     * Returns a boxed Long that is null until it is set; unboxing it before then throws a
     * NullPointerException.
     */
    public Long getModelid() {
        return modelid;
    }

    public void setModelid(Long modelid) {
        this.modelid = modelid;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Map<String, Set<Long>> getFilterMaps() {
        return filterMaps;
    }

    public void setFilterMaps(Map<String, Set<Long>> filterMaps) {
        this.filterMaps = filterMaps;
    }

    public OutputTypeEnum getExportType() {
        return exportType;
    }

    public void setExportType(OutputTypeEnum exportType) {
        this.exportType = exportType;
    }

    public ModelParam getModelParam() {
        return modelParam;
    }

    public void setModelParam(ModelParam modelParam) {
        this.modelParam = modelParam;
    }
}

/*
 * Holds the settings for exporting data models and turns them into one parameter object per model.
 * A caller sets the chosen model ids and the export switches, then calls
 * getDataModelExportParamList. That method queries the epm_model entity for those ids through
 * queryModelObjectList and copies the shared switches onto the parameter built for each returned
 * row. Unless changed, data checking, multithreading and encryption are on and breaking output is
 * off.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.formplugin.dataModelTrans.enums.OutputTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class DataModelExportRequest implements Serializable {

    private Long transportLogId;

    private String selectModelNumber;

    private List<Long> exportModelIdList;

    /**
     * Defaults to true, so validation stays on unless a caller turns it off; the value is copied
     * unchanged onto every per-model parameter.
     */
    private boolean isCheckDataValiad = true;

    private boolean isBreakOutput = false;

    /**
     * May stay null; getDataModelExportParamList then substitutes OutputTypeEnum.DEFAULT for each
     * model.
     */
    private OutputTypeEnum exportType;

    private boolean useMultiThread = true;

    private boolean useEncry = true;

    public Long getTransportLogId() {
        return transportLogId;
    }

    public void setTransportLogId(Long transportLogId) {
        this.transportLogId = transportLogId;
    }

    public String getSelectModelNumber() {
        return selectModelNumber;
    }

    public void setSelectModelNumber(String selectModelNumber) {
        this.selectModelNumber = selectModelNumber;
    }

    public List<Long> getExportModelIdList() {
        return exportModelIdList;
    }

    public void setExportModelIdList(List<Long> exportModelIdList) {
        this.exportModelIdList = exportModelIdList;
    }

    public boolean isCheckDataValiad() {
        return isCheckDataValiad;
    }

    public void setCheckDataValiad(boolean checkDataValiad) {
        isCheckDataValiad = checkDataValiad;
    }

    public boolean isBreakOutput() {
        return isBreakOutput;
    }

    public void setBreakOutput(boolean breakOutput) {
        isBreakOutput = breakOutput;
    }

    public OutputTypeEnum getExportType() {
        return exportType;
    }

    public void setExportType(OutputTypeEnum exportType) {
        this.exportType = exportType;
    }

    public boolean isUseMultiThread() {
        return useMultiThread;
    }

    public void setUseMultiThread(boolean useMultiThread) {
        this.useMultiThread = useMultiThread;
    }

    public boolean isUseEncry() {
        return useEncry;
    }

    public void setUseEncry(boolean useEncry) {
        this.useEncry = useEncry;
    }

    public List<DataModelExportParam> getDataModelExportParamList() {

        // The capacity of 16 is only a sizing hint; the list grows to fit however many rows the
        // query returns.
        List<DataModelExportParam> result = new ArrayList<>(16);

        // Returning before the query means a null or empty id list never reaches the "in" filter
        // and simply yields an empty list.
        if (CollectionUtils.isEmpty(exportModelIdList)) {
            return result;
        }

        // Ids with no matching model return no row, so the result can be shorter than the id list:
        // for example, three ids with one model missing give two parameters.
        DynamicObjectCollection dynamicObjects = queryModelObjectList();

        for (DynamicObject dynamicObject : dynamicObjects) {
            DataModelExportParam dataModelExportParam = new DataModelExportParam();
            dataModelExportParam.setModelid(dynamicObject.getLong("id"));//id
            dataModelExportParam.setModelNumber(dynamicObject.getString("shownumber"));//模型编码
            dataModelExportParam.setModelName(dynamicObject.getString("name"));//模型名称
            dataModelExportParam.setExportType(exportType == null ? OutputTypeEnum.DEFAULT : exportType);
            dataModelExportParam.setCheckDataValiad(isCheckDataValiad);
            dataModelExportParam.setBreakOutput(isBreakOutput);
            dataModelExportParam.setUseMultiThread(useMultiThread);
            dataModelExportParam.setUseEncry(useEncry);
            result.add(dataModelExportParam);
        }

        return result;
    }

    public DynamicObjectCollection queryModelObjectList() {
        // Reads only the id, shownumber and name fields, which are the three the loop above uses;
        // a caller outside this class must itself make sure the id list is not empty.
        return QueryServiceHelper.query("epm_model","id, shownumber, name",new QFilter[]{new QFilter("id", "in", this.exportModelIdList)});
    }

}

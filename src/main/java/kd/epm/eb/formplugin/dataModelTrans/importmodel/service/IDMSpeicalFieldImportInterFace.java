/*
 * Declares hooks for importing fields that need special handling: deciding which fields and tables
 * are inserted or updated, skipping rows, giving primary and new IDs, building row maps from JSON
 * and acting before and after a table is saved. Most methods receive per-row state in
 * DataModelInnerParam and run-wide state in DataModelGlobalParam.
 */
package kd.epm.eb.formplugin.dataModelTrans.importmodel.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelGlobalParam;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportParam;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelInnerParam;

public interface IDMSpeicalFieldImportInterFace {

    boolean isUpdateField(DataModelInnerParam dmip, String fieldName, String tableName);

    boolean isInsertField(DataModelImportParam importParam, String tableName, String fieldName);

    boolean isUpdateTable(String tableName);

    boolean isSkipLine(DataModelInnerParam dataModelInnerParam, DataModelGlobalParam dataModelGlobalParam);

    Long getPkID(DataModelInnerParam dmip);

    Long getNewID(DataModelInnerParam dataModelInnerParam, String tableName, String oldId,
                  DataModelGlobalParam dataModelGlobalParam);

    List<Map<String, Object>> prepareSpecialMapFromJson(DataModelInnerParam dataModelInnerParam, JSONObject jsonObject);

    boolean getSpeicalFieldString_Import(DataModelInnerParam dataModelInnerParam, DataModelGlobalParam dataModelGlobalParam);

    void afterSave(String tableName, JSONArray jsonArray, DataModelInnerParam dataModelInnerParam,
                   DataModelGlobalParam dataModelGlobalParam);

    /**
     * Unlike afterSave, this receives rows as string-keyed maps of Object arrays and gets neither
     * parameter object.
     */
    void beforeSave(String tableName, Map<String, String> presentMap, Map<String, List<Object[]>> dataMap);

}

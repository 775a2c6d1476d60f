/*
 * Reads and writes one JSON settings text per model and parameter node in eb_paramsetting. Reads
 * use a light query, while saving loads the full record or creates one, so repeat saves for the
 * same pair update the same row.
 */
package kd.epm.eb.common.utils.controlParamsSetting;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 参数设置的存取：每个体系、参数节点一份 JSON
 */
public class ControlParamsSettingUtil {

    private static final String ENTITY = "eb_paramsetting";

    /**
     * The key pair shared by every read and write; both the model and the node id must match.
     */
    private static QFilter[] filter(Long modelId, Long nodeId) {
        return new QFilter("model", "=", modelId).and(new QFilter("nodeid", "=", nodeId)).toArray();
    }

    public static String getParamJson(Long modelId, Long nodeId) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "paramjson", filter(modelId, nodeId));
        // No matching row gives null rather than an empty string.
        return row == null ? null : row.getString("paramjson");
    }

    public static Map getParamMap(Long modelId, Long nodeId) {
        String json = getParamJson(modelId, nodeId);
        // Missing or empty JSON gives an immutable empty map, so callers must not put entries into
        // the result.
        return json == null || json.isEmpty() ? Collections.emptyMap() : SerializationUtils.fromJsonString(json, Map.class);
    }

    public static void saveParamJson(Long modelId, Long nodeId, String json) {
        // Loading first keeps one row per pair. An existing row is overwritten; otherwise a new
        // one gets its model and node keys before the text is set.
        DynamicObject setting = BusinessDataServiceHelper.loadSingle(ENTITY, "id,paramjson", filter(modelId, nodeId));
        if (setting == null) {
            setting = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            setting.set("model", modelId);
            setting.set("nodeid", nodeId);
        }
        setting.set("paramjson", json);
        SaveServiceHelper.save(new DynamicObject[]{setting});
    }
}

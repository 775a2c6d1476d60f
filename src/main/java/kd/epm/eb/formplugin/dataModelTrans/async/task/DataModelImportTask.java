/*
 * Background task that imports each JSON file from an uploaded zip into a target model. It updates
 * the transport log's progress per file and finally marks the log as succeeded or failed. For each
 * file, importModel picks the target model: the one in the request, or else the one chosen by
 * targetModel. It fills number maps from the target's database rows and from the file, and then
 * walks DataModelTransEnum in declaration order. Tables listed in REF_TABLES go through
 * importTable, which matches rows by number. Other tables go through importScoped, which matches
 * rows by scope and number. Later tables depend on ids recorded by earlier ones: importTable adds
 * new ids to the number map, and importScoped records file id to target id in NeedUpdatePKIDMap.
 * All writes are direct SQL through save and insert.
 */
package kd.epm.eb.formplugin.dataModelTrans.async.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.dataModelTrans.config.DataModelConfig;
import kd.epm.eb.formplugin.dataModelTrans.config.DataModelTransEnum;
import kd.epm.eb.formplugin.dataModelTrans.constant.DataModelConstant;
import kd.epm.eb.formplugin.dataModelTrans.controller.DataModelTransportLogController;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelGlobalParam;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportParam;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportRequest;
import kd.epm.eb.formplugin.dataModelTrans.importmodel.service.DataModelReadJsonFile;
import kd.epm.eb.formplugin.dataModelTrans.util.DataModelUtil;

import org.apache.commons.io.FileUtils;

/**
 * 体系引入后台任务：解开上传的 zip 包，把每个体系文件引入目标体系（未指定时为同编码的已有体系或新建体系）；
 * 维度、视图、业务模型按编码匹配，成员、自定义属性及属性值在所属维度、属性下按编码匹配，已有的更新、没有的新增，
 * 引用的 id 按编码换成目标体系的 id；结果记入引入日志
 */
public class DataModelImportTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(DataModelImportTask.class);

    /** 引用字段对应的表 */
    private static final Map<String, String> REF_TABLES = new HashMap<>(DataModelConstant.INITSIZE);

    static {
        // Keys are columns that hold references; values are the tables whose number maps resolve
        // them. The set of values also decides which tables importModel sends to importTable.
        REF_TABLES.put("FDIMENSIONID", DataModelConstant.CON_T_EB_DIMENSION);
        REF_TABLES.put("FVIEWID", "t_eb_dimensionview");
        REF_TABLES.put("FBUSINESSMODEL", "t_eb_businessmodel");
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // The request arrives base64-serialized under the parameter dataModelImportRequest.
        DataModelImportRequest request = (DataModelImportRequest) SerializationUtils.deSerializeFromBase64((String) params.get("dataModelImportRequest"));
        Long logId = request.getTransportLogId();
        DataModelTransportLogController logController = DataModelTransportLogController.getInstance();
        DataModelReadJsonFile reader = DataModelReadJsonFile.getInstance();
        try {
            // Each name is a JSON file taken from the zip at fileUrl. A null or empty result
            // throws, and the catch below then marks the log as failed.
            List<String> files = reader.readJsonTempFileNamesFromZipFile(request.getFileUrl(), TimeServiceHelper.getTimeStamp());
            if (files == null || files.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("引入文件应为只含 json 文件的 zip 包。", "DataModelImportTask_0", "epm-eb-formplugin"));
            }
            for (int i = 0; i < files.size(); i++) {
                // A new parameter object per file, so with no target model in the request each
                // file resolves its own target.
                DataModelImportParam importParam = new DataModelImportParam(request.isExist(), request.getImportType(), request.getImportModelTypeEnum());
                importParam.setToModelID(request.getToModelId());
                // The file is read as UTF-8; getEncryptJson returns null when it cannot read the
                // content, otherwise a String or a JSONObject.
                Object json = reader.getEncryptJson(FileUtils.readFileToString(new File(files.get(i)), StandardCharsets.UTF_8));
                if (json == null) {
                    throw new KDBizException(ResManager.loadResFormat("格式错误或者秘钥不对，请重新导出体系后再导入。", "DataModelReadJsonFile_0", "epm-eb-formplugin"));
                }
                // String results are parsed with OrderedField, which keeps the file's key order.
                importParam.setJsonAllObject(json instanceof String ? JSONObject.parseObject((String) json, Feature.OrderedField) : (JSONObject) json);
                importModel(importParam, request);
                // Integer progress per finished file; for example, with 3 files the log gets 33,
                // 66 and then 100.
                logController.updateProgress(logId, (i + 1) * 100 / files.size());
            }
            logController.updateLog(logId, DataModelExportTask.STATUS_SUCCESS, null, null, 100);
        } catch (IOException | RuntimeException e) {
            log.error(e);
            // A null message becomes "null" through String.valueOf; the exception is rethrown as
            // KDBizException after the log is marked failed.
            logController.updateLog(logId, DataModelExportTask.STATUS_FAILED, String.valueOf(e.getMessage()), null, 0);
            throw new KDBizException(String.valueOf(e.getMessage()));
        }
    }

    private void importModel(DataModelImportParam importParam, DataModelImportRequest request) {
        JSONObject all = DataModelReadJsonFile.getInstance().readJsonFile(importParam, null);
        JSONArray models = DataModelReadJsonFile.getInstance().getTableDatasFromJson(all, DataModelTransEnum.MODEL.getFormId(), DataModelConstant.CON_T_EB_MODEL);
        if (models == null || models.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("引入文件中没有体系。", "DataModelImportTask_1", "epm-eb-formplugin"));
        }
        // A target given in the request wins; otherwise only the first model row of the file
        // decides the target.
        Long toModelId = importParam.getToModelID();
        if (IDUtils.isEmptyLong(toModelId)) {
            toModelId = targetModel(models.getJSONObject(0), importParam.isExist(), request);
        }
        DataModelGlobalParam globalParam = new DataModelGlobalParam();
        globalParam.setNumberDBMap(new HashMap<>(DataModelConstant.INITSIZE));
        globalParam.setNumberJsonMap(new HashMap<>(DataModelConstant.INITSIZE));
        globalParam.setNeedUpdatePKIDMap(new HashMap<>(DataModelConstant.INITSIZE));
        // Maps are filled from the target's database rows first, then from the file; importTable
        // keeps adding to the database number maps as it goes.
        DataModelConfig.getInstance().initMapFromDB(globalParam, toModelId);
        DataModelConfig.getInstance().initMapFromJSON(globalParam, all);
        for (DataModelTransEnum trans : DataModelTransEnum.values()) {
            JSONArray rows = DataModelReadJsonFile.getInstance().getTableDatasFromJson(all, trans.getFormId(), trans.getTableName());
            // The model row was already handled when the target was chosen, and tables absent from
            // the file are skipped.
            if (trans == DataModelTransEnum.MODEL || rows == null) {
                continue;
            }
            if (REF_TABLES.containsValue(trans.getTableName())) {
                importTable(globalParam, rows, trans, toModelId);
            } else {
                importScoped(globalParam, rows, trans.getTableName(), toModelId);
            }
        }
    }

    /**
     * 未指定目标体系时：编码已有的体系在引入已有体系时即为目标；否则按编码重置表新建体系，新编码也已有时不引入
     */
    private Long targetModel(JSONObject model, boolean isExist, DataModelImportRequest request) {
        // Example: the file model "M01" exists and isExist is true, so the existing id is returned
        // with no writes. With isExist false and a reset map of M01 to M02, a new model "M02" is
        // inserted, but only if M02 is not taken yet.
        String number = model.getString(DataModelConstant.CON_FNUMBER);
        Long existId = modelIdOf(number);
        if (existId != null && isExist) {
            return existId;
        }
        Map<String, String> resetMap = request.getModelNumberResetMap();
        String newNumber = resetMap != null && resetMap.get(number) != null ? resetMap.get(number) : number;
        if (modelIdOf(newNumber) != null) {
            throw new KDBizException(ResManager.loadResFormat("体系编码 %1 已存在，请重置编码后引入，或引入到已有体系。", "DataModelImportTask_3", "epm-eb-formplugin", newNumber));
        }
        Long toModelId = DB.genGlobalLongId();
        Map<String, Object> values = new HashMap<>(DataModelConstant.INITSIZE);
        // Every file column passes through putField as a new row; putField drops FID, which is
        // then set to the new id.
        model.forEach((column, value) -> putField(values, DataModelConstant.CON_T_EB_MODEL, column, value, true));
        values.put(DataModelConstant.CON_FID, toModelId);
        values.put(DataModelConstant.CON_FNUMBER, newNumber);
        // FSHOWNUMBER is overwritten only when the file has that column.
        if (values.containsKey("FSHOWNUMBER")) {
            values.put("FSHOWNUMBER", newNumber);
        }
        // 上级体系的编码随之重置
        Map<String, String> beforeAfter = request.getBeforeAfterResetNumberMap();
        Object parentNumber = values.get("FPARENTNUMBER");
        // Without a matching entry, the parent number from the file is kept as it is.
        if (beforeAfter != null && parentNumber != null && beforeAfter.containsKey(parentNumber)) {
            values.put("FPARENTNUMBER", beforeAfter.get(parentNumber));
        }
        insert(DataModelConstant.CON_T_EB_MODEL, values);
        return toModelId;
    }

    /**
     * Exact match on number; returns the first fid found, or null when no model has it.
     */
    private static Long modelIdOf(String number) {
        try (DataSet dataSet = DB.queryDataSet(DataModelImportTask.class.getName(), DBRoute.of("epm"),
                "select fid from t_eb_model where fnumber = ?", new Object[]{number})) {
            return dataSet.hasNext() ? dataSet.next().getLong("fid") : null;
        }
    }

    private void importTable(DataModelGlobalParam globalParam, JSONArray rows, DataModelTransEnum trans, Long toModelId) {
        // The database number map of this table, keyed by id; new rows are added to it below.
        Map<Long, String> dbMap = globalParam.getNumberDBMap().get(trans.getTableName());
        for (Object row : rows) {
            JSONObject line = (JSONObject) row;
            // Rows carrying the FATHERTABLE key are skipped.
            if (line.containsKey(DataModelConstant.CON_FATHERTABLE)) {
                continue;
            }
            String number = DataModelUtil.getUpperOrLowerFieldValue(trans.getFormId(), line.getString(DataModelConstant.CON_FNUMBER));
            // A null pk means no row in the target has this number, so the row is inserted.
            Long pk = findId(dbMap, number);
            Map<String, Object> values = new HashMap<>(DataModelConstant.INITSIZE);
            for (String column : line.keySet()) {
                // In the view table, FPARENTID points to another view, so it is resolved through
                // the FVIEWID entry of REF_TABLES.
                String refField = "FPARENTID".equals(column) && "t_eb_dimensionview".equals(trans.getTableName()) ? "FVIEWID" : column;
                Object value = line.get(column);
                if ("FMODELID".equals(column)) {
                    value = toModelId;
                } else if (REF_TABLES.containsKey(refField) && value != null) {
                    // Non-null reference ids are replaced through targetId; a 0 id stays 0.
                    value = targetId(globalParam, line.getLong(column), refField);
                }
                // The new-row flag makes putField keep creator fields on updates.
                putField(values, trans.getTableName(), column, value, pk == null);
            }
            boolean added = pk == null;
            if (added) {
                pk = DB.genGlobalLongId();
            }
            save(trans.getTableName(), pk, added, values);
            // Recording the id lets later rows and later tables that refer to this number resolve
            // to it.
            dbMap.put(pk, number);
        }
    }

    /**
     * 成员表与自定义属性、属性值：在所属维度（属性值在所属属性）下按编码匹配目标体系的行，已有的更新、没有的新增；
     * 上级与所属属性按引入文件的 id 换成目标体系的 id，长编码随行引入
     */
    private void importScoped(DataModelGlobalParam globalParam, JSONArray rows, String tableName, Long toModelId) {
        // Custom property values are scoped by their property; every other table here is scoped by
        // its dimension.
        String scopeField = DataModelTransEnum.CUSTOMPROPERTYVALUE.getTableName().equals(tableName) ? "FPROPERTYID" : "FDIMENSIONID";
        Map<String, Long> dbIds = new HashMap<>(DataModelConstant.INITSIZE);
        // Keys are the scope id plus "!" plus the normalized number; for example, dimension 100
        // and number x give "100!" followed by the normalized x.
        try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("epm"),
                "select fid, " + scopeField + " fscope, fnumber from " + tableName + " where fmodelid = ?", new Object[]{toModelId})) {
            for (Row row : dataSet) {
                dbIds.put(row.getLong("fscope") + "!" + DataModelUtil.getUpperOrLowerFieldValue(null, row.getString("fnumber")), row.getLong("fid"));
            }
        }
        // Kept in the shared parameter across tables; scopeId later reads the custom property
        // table's entries from it.
        Map<Long, Long> pkIds = globalParam.getNeedUpdatePKIDMap().computeIfAbsent(tableName, k -> new HashMap<>(DataModelConstant.INITSIZE));
        Map<Long, Boolean> isNew = new HashMap<>(DataModelConstant.INITSIZE);
        List<JSONObject> lines = new ArrayList<>(rows.size());
        // The first pass assigns every target id before anything is written, so FPARENTID can
        // point to a parent that appears later in the file. A second row with the same key reuses
        // the id and is written as an update after the first row's insert.
        for (Object row : rows) {
            JSONObject line = (JSONObject) row;
            if (line.containsKey(DataModelConstant.CON_FATHERTABLE)) {
                continue;
            }
            String key = scopeId(globalParam, scopeField, line.getLong(scopeField)) + "!"
                    + DataModelUtil.getUpperOrLowerFieldValue(null, line.getString(DataModelConstant.CON_FNUMBER));
            Long pk = dbIds.get(key);
            // The flag is taken before a new id is generated, so it records whether the target
            // already had the row.
            isNew.put(line.getLong(DataModelConstant.CON_FID), pk == null);
            if (pk == null) {
                pk = DB.genGlobalLongId();
                dbIds.put(key, pk);
            }
            pkIds.put(line.getLong(DataModelConstant.CON_FID), pk);
            lines.add(line);
        }
        for (JSONObject line : lines) {
            Long pk = pkIds.get(line.getLong(DataModelConstant.CON_FID));
            boolean added = isNew.get(line.getLong(DataModelConstant.CON_FID));
            Map<String, Object> values = new HashMap<>(DataModelConstant.INITSIZE);
            for (String column : line.keySet()) {
                Object value = line.get(column);
                if ("FMODELID".equals(column)) {
                    value = toModelId;
                } else if (scopeField.equals(column)) {
                    value = scopeId(globalParam, scopeField, line.getLong(column));
                } else if ("FPARENTID".equals(column) && value != null && line.getLong(column) != 0L) {
                    value = pkIds.get(line.getLong(column));
                    if (value == null) {
                        throw new KDBizException(ResManager.loadResFormat("引入文件中没有成员 %1 的上级。", "DataModelImportTask_4", "epm-eb-formplugin",
                                line.getString(DataModelConstant.CON_FNUMBER)));
                    }
                }
                putField(values, tableName, column, value, added);
            }
            save(tableName, pk, added, values);
        }
    }

    /**
     * 所属维度按编码、所属属性按引入文件的 id 换成目标体系的 id
     */
    private Long scopeId(DataModelGlobalParam globalParam, String scopeField, Long jsonId) {
        // A dimension scope is resolved by number. A property scope needs the ids recorded when
        // the custom property table was imported, so that table must be handled first, or this
        // throws.
        if (!"FPROPERTYID".equals(scopeField)) {
            return targetId(globalParam, jsonId, scopeField);
        }
        Long id = globalParam.getNeedUpdatePKIDMap().getOrDefault(DataModelTransEnum.CUSTOMPROPERTY.getTableName(), new HashMap<>(0)).get(jsonId);
        if (id == null) {
            throw new KDBizException(ResManager.loadResFormat("目标体系中没有编码为 %1 的引用数据（%2）。", "DataModelImportTask_2", "epm-eb-formplugin", jsonId, scopeField));
        }
        return id;
    }

    /**
     * 引入文件中的 id 按编码换成目标体系中的 id
     */
    private Long targetId(DataModelGlobalParam globalParam, Long jsonId, String field) {
        // 0 means no reference and is returned unchanged.
        if (jsonId == 0L) {
            return 0L;
        }
        // The file id is turned into the referenced row's number through the maps built from the
        // file.
        String number = DataModelConfig.getInstance().getUniqueFieldKeyNumber(globalParam, jsonId, field, false);
        // That number is looked up in the target's number map of the table that REF_TABLES names
        // for this field.
        Long id = findId(globalParam.getNumberDBMap().get(REF_TABLES.get(field)), number);
        if (id == null) {
            throw new KDBizException(ResManager.loadResFormat("目标体系中没有编码为 %1 的引用数据（%2）。", "DataModelImportTask_2", "epm-eb-formplugin", number, field));
        }
        return id;
    }

    /**
     * Linear scan with a case-insensitive number match that ignores id 0; the first match in the
     * map's iteration order wins, and null means none.
     */
    private static Long findId(Map<Long, String> dbMap, String number) {
        for (Map.Entry<Long, String> entry : dbMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(number) && entry.getKey() != 0L) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 按体系配置的字段规则取值：创建人不更新，创建人、修改人等为引入的用户，修改时间等为引入时间，日期字段由毫秒数还原
     */
    private static void putField(Map<String, Object> values, String tableName, String column, Object value, boolean isNew) {
        // FID is never copied, because save and insert set it. On updates, noUpdateUserFields are
        // left out so existing values stay.
        if (DataModelConstant.CON_FID.equals(column) || !isNew && DataModelConfig.noUpdateUserFields.contains(column)) {
            return;
        }
        Set<String> speicalDateFields = DataModelConfig.getInstance().getSpeicalFormId().getOrDefault(tableName, Collections.emptySet());
        // The checks run in order: default user fields take the current user, change date fields
        // take the current time, and numeric date fields are read as milliseconds. Date values
        // that are not numbers pass through unchanged.
        if (DataModelConfig.defaultUserFields.contains(column)) {
            value = RequestContext.get().getCurrUserId();
        } else if (DataModelConfig.changeDateFields.contains(column)) {
            value = new Timestamp(TimeServiceHelper.getTimeStamp());
        } else if (value instanceof Number && (DataModelConfig.defaultDateFields.contains(column) || speicalDateFields.contains(column))) {
            value = new Timestamp(((Number) value).longValue());
        }
        values.put(column, value);
    }

    /**
     * Example update: values FNAME and FDESC give "update t set FNAME = ?, FDESC = ? where fid =
     * ?". The pk is added last to match the final placeholder.
     */
    private static void save(String tableName, Long pk, boolean isNew, Map<String, Object> values) {
        if (isNew) {
            values.put(DataModelConstant.CON_FID, pk);
            insert(tableName, values);
            return;
        }
        List<String> sets = new ArrayList<>(values.size());
        List<Object> params = new ArrayList<>(values.size() + 1);
        values.forEach((k, v) -> {
            sets.add(column(k) + " = ?");
            params.add(v);
        });
        params.add(pk);
        DB.execute(DBRoute.of("epm"), "update " + tableName + " set " + String.join(", ", sets) + " where fid = ?", params.toArray());
    }

    private static void insert(String tableName, Map<String, Object> values) {
        List<String> marks = new ArrayList<>(values.size());
        // One placeholder per column. Columns and values come from the keySet and values views of
        // the same map, so they line up.
        values.keySet().forEach(k -> marks.add("?"));
        DB.execute(DBRoute.of("epm"), "insert into " + tableName + " (" + values.keySet().stream().map(DataModelImportTask::column).collect(Collectors.joining(", "))
                + ") values (" + String.join(", ", marks) + ")", values.values().toArray());
    }

    /**
     * 引入文件的键作语句的字段名，只能是字段名
     */
    private static String column(String key) {
        // Only identifier-shaped keys pass; "FNAME" is accepted, while "F NAME" or "F;X" throws.
        if (!key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new KDBizException(ResManager.loadResFormat("引入文件中的字段名 %1 不正确。", "DataModelImportTask_5", "epm-eb-formplugin", key));
        }
        return key;
    }
}

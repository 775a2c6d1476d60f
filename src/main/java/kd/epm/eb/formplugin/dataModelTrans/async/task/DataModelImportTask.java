package kd.epm.eb.formplugin.dataModelTrans.async.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 体系引入后台任务：解开上传的 zip 包，把每个体系文件引入目标体系（未指定时新建体系）；
 * 维度、视图、业务模型按编码匹配，已有的更新、没有的新增，引用的 id 按编码换成目标体系的 id；结果记入引入日志
 */
public class DataModelImportTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(DataModelImportTask.class);

    /** 引用字段对应的表 */
    private static final Map<String, String> REF_TABLES = new HashMap<>(DataModelConstant.INITSIZE);

    static {
        REF_TABLES.put("FDIMENSIONID", DataModelConstant.CON_T_EB_DIMENSION);
        REF_TABLES.put("FVIEWID", "t_eb_dimensionview");
        REF_TABLES.put("FBUSINESSMODEL", "t_eb_businessmodel");
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        DataModelImportRequest request = (DataModelImportRequest) SerializationUtils.deSerializeFromBase64((String) params.get("dataModelImportRequest"));
        Long logId = request.getTransportLogId();
        DataModelTransportLogController logController = DataModelTransportLogController.getInstance();
        DataModelReadJsonFile reader = DataModelReadJsonFile.getInstance();
        try {
            List<String> files = reader.readJsonTempFileNamesFromZipFile(request.getFileUrl(), TimeServiceHelper.getTimeStamp());
            if (files == null || files.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("引入文件应为只含 json 文件的 zip 包。", "DataModelImportTask_0", "epm-eb-formplugin"));
            }
            for (int i = 0; i < files.size(); i++) {
                DataModelImportParam importParam = new DataModelImportParam(request.isExist(), request.getImportType(), request.getImportModelTypeEnum());
                importParam.setToModelID(request.getToModelId());
                Object json = reader.getEncryptJson(FileUtils.readFileToString(new File(files.get(i)), StandardCharsets.UTF_8));
                importParam.setJsonAllObject(json instanceof String ? JSONObject.parseObject((String) json, Feature.OrderedField) : (JSONObject) json);
                importModel(importParam);
                logController.updateProgress(logId, (i + 1) * 100 / files.size());
            }
            logController.updateLog(logId, DataModelExportTask.STATUS_SUCCESS, null, null, 100);
        } catch (IOException | RuntimeException e) {
            log.error(e);
            logController.updateLog(logId, DataModelExportTask.STATUS_FAILED, String.valueOf(e.getMessage()), null, 0);
            throw new KDBizException(String.valueOf(e.getMessage()));
        }
    }

    private void importModel(DataModelImportParam importParam) {
        JSONObject all = DataModelReadJsonFile.getInstance().readJsonFile(importParam, null);
        Long toModelId = importParam.getToModelID();
        if (IDUtils.isEmptyLong(toModelId)) {
            JSONArray models = DataModelReadJsonFile.getInstance().getTableDatasFromJson(all, DataModelTransEnum.MODEL.getFormId(), DataModelConstant.CON_T_EB_MODEL);
            if (models == null || models.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("引入文件中没有体系。", "DataModelImportTask_1", "epm-eb-formplugin"));
            }
            toModelId = DB.genGlobalLongId();
            Map<String, Object> values = new HashMap<>(models.getJSONObject(0));
            values.put(DataModelConstant.CON_FID, toModelId);
            insert(DataModelConstant.CON_T_EB_MODEL, values);
        }
        DataModelGlobalParam globalParam = new DataModelGlobalParam();
        globalParam.setNumberDBMap(new HashMap<>(DataModelConstant.INITSIZE));
        globalParam.setNumberJsonMap(new HashMap<>(DataModelConstant.INITSIZE));
        DataModelConfig.getInstance().initMapFromDB(globalParam, toModelId);
        DataModelConfig.getInstance().initMapFromJSON(globalParam, all);
        for (DataModelTransEnum trans : DataModelTransEnum.values()) {
            if (trans != DataModelTransEnum.MODEL) {
                importTable(globalParam, all, trans, toModelId);
            }
        }
    }

    private void importTable(DataModelGlobalParam globalParam, JSONObject all, DataModelTransEnum trans, Long toModelId) {
        JSONArray rows = DataModelReadJsonFile.getInstance().getTableDatasFromJson(all, trans.getFormId(), trans.getTableName());
        if (rows == null) {
            return;
        }
        Map<Long, String> dbMap = globalParam.getNumberDBMap().get(trans.getTableName());
        for (Object row : rows) {
            JSONObject line = (JSONObject) row;
            if (line.containsKey(DataModelConstant.CON_FATHERTABLE)) {
                continue;
            }
            String number = DataModelUtil.getUpperOrLowerFieldValue(trans.getFormId(), line.getString(DataModelConstant.CON_FNUMBER));
            Long pk = findId(dbMap, number);
            Map<String, Object> values = new HashMap<>(DataModelConstant.INITSIZE);
            for (String column : line.keySet()) {
                if (DataModelConstant.CON_FID.equals(column) || pk != null && DataModelConfig.noUpdateUserFields.contains(column)) {
                    continue;
                }
                String refField = "FPARENTID".equals(column) && "t_eb_dimensionview".equals(trans.getTableName()) ? "FVIEWID" : column;
                Object value = line.get(column);
                if ("FMODELID".equals(column)) {
                    value = toModelId;
                } else if (REF_TABLES.containsKey(refField) && value != null) {
                    value = targetId(globalParam, line.getLong(column), refField);
                }
                values.put(column, value);
            }
            if (pk == null) {
                pk = DB.genGlobalLongId();
                values.put(DataModelConstant.CON_FID, pk);
                insert(trans.getTableName(), values);
            } else {
                List<String> sets = new ArrayList<>(values.size());
                List<Object> params = new ArrayList<>(values.size() + 1);
                values.forEach((k, v) -> {
                    sets.add(k + " = ?");
                    params.add(v);
                });
                params.add(pk);
                DB.execute(DBRoute.of("epm"), "update " + trans.getTableName() + " set " + String.join(", ", sets) + " where fid = ?", params.toArray());
            }
            dbMap.put(pk, number);
        }
    }

    /**
     * 引入文件中的 id 按编码换成目标体系中的 id
     */
    private Long targetId(DataModelGlobalParam globalParam, Long jsonId, String field) {
        if (jsonId == 0L) {
            return 0L;
        }
        String number = DataModelConfig.getInstance().getUniqueFieldKeyNumber(globalParam, jsonId, field, false);
        Long id = findId(globalParam.getNumberDBMap().get(REF_TABLES.get(field)), number);
        if (id == null) {
            throw new KDBizException(ResManager.loadResFormat("目标体系中没有编码为 %1 的引用数据（%2）。", "DataModelImportTask_2", "epm-eb-formplugin", number, field));
        }
        return id;
    }

    private static Long findId(Map<Long, String> dbMap, String number) {
        for (Map.Entry<Long, String> entry : dbMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(number) && entry.getKey() != 0L) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static void insert(String tableName, Map<String, Object> values) {
        List<String> marks = new ArrayList<>(values.size());
        values.keySet().forEach(k -> marks.add("?"));
        DB.execute(DBRoute.of("epm"), "insert into " + tableName + " (" + String.join(", ", values.keySet()) + ") values ("
                + String.join(", ", marks) + ")", values.values().toArray());
    }
}

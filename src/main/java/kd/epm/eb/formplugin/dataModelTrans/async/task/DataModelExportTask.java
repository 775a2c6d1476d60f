/*
 * Background export of models. It reads the request from the task params, then for each model
 * builds a JSON object of its tables with exportModel, optionally AES-encrypts the text, and adds
 * it to an in-memory zip as the model number plus .json. The zip is saved as a temp file, and the
 * transport log receives the URL and status. Progress is updated after each model, and any failure
 * marks the log failed and rethrows.
 */
package kd.epm.eb.formplugin.dataModelTrans.async.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.epm.eb.formplugin.dataModelTrans.config.DataModelConfig;
import kd.epm.eb.formplugin.dataModelTrans.config.DataModelTransEnum;
import kd.epm.eb.formplugin.dataModelTrans.constant.DataModelConstant;
import kd.epm.eb.formplugin.dataModelTrans.controller.DataModelTransportLogController;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelExportParam;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelExportRequest;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * 体系引出后台任务：每个体系按表单、表写成一个 JSON 文件（加密时为 AES 密文），打成 zip 存为临时文件，结果记入引出日志
 */
public class DataModelExportTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(DataModelExportTask.class);

    /** 日志状态：成功 */
    public static final String STATUS_SUCCESS = "1";

    /** 日志状态：失败 */
    public static final String STATUS_FAILED = "3";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // The request arrives as a Base64-serialized object under the dataModelExportRequest key.
        DataModelExportRequest request = (DataModelExportRequest) SerializationUtils.deSerializeFromBase64((String) params.get("dataModelExportRequest"));
        Long logId = request.getTransportLogId();
        DataModelTransportLogController logController = DataModelTransportLogController.getInstance();
        try {
            List<DataModelExportParam> exportParams = request.getDataModelExportParamList();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The zip must be closed before the bytes are read, because closing writes the zip's
            // central directory; reading inside the try would give an incomplete archive.
            try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(bytes)) {
                for (int i = 0; i < exportParams.size(); i++) {
                    DataModelExportParam exportParam = exportParams.get(i);
                    String json = exportModel(exportParam.getModelid()).toJSONString();
                    String content = exportParam.isUseEncry() ? EncrypterFactory.getAesEncrypter().encrypt(json) : json;
                    zip.putArchiveEntry(new ZipArchiveEntry(exportParam.getModelNumber() + ".json"));
                    zip.write(content.getBytes(StandardCharsets.UTF_8));
                    zip.closeArchiveEntry();
                    // Integer percentage after each model: with three models it reports 33, 66 and
                    // 100.
                    logController.updateProgress(logId, (i + 1) * 100 / exportParams.size());
                }
            }
            // With an empty list the loop writes nothing, and an empty zip is still saved and
            // logged as success.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(request.getSelectModelNumber() + ".zip",
                    new ByteArrayInputStream(bytes.toByteArray()), 7200);
            logController.updateLog(logId, STATUS_SUCCESS, null, url, 100);
        } catch (IOException | RuntimeException e) {
            log.error(e);
            // A null exception message is stored as the text "null".
            logController.updateLog(logId, STATUS_FAILED, String.valueOf(e.getMessage()), null, 0);
            throw new KDBizException(String.valueOf(e.getMessage()));
        }
    }

    /**
     * 一个体系的数据：{表单:{表名:[行]}}，行的键为大写列名；库中没有的表不引出
     */
    private JSONObject exportModel(Long modelId) {
        // Ordered JSON objects keep forms and tables in enum order, which the link row below
        // relies on.
        JSONObject all = new JSONObject(true);
        for (DataModelTransEnum trans : DataModelTransEnum.values()) {
            if (!DB.exitsTable(DBRoute.of("epm"), trans.getTableName())) {
                continue;
            }
            // The model table is keyed by its own fid; each other table points at the model
            // through fmodelid.
            String modelColumn = trans == DataModelTransEnum.MODEL ? "fid" : "fmodelid";
            JSONObject form = (JSONObject) all.computeIfAbsent(trans.getFormId(), k -> new JSONObject(true));
            JSONArray rows = new JSONArray();
            String relateField = DataModelConfig.getInstance().getSubTableRelateTables().get(trans.getTableName());
            // A configured sub-table met after another table of the same form gets a leading link
            // row naming that form's first table as father, plus the relating field, e.g.
            // t_eb_custompropertyvalue under t_eb_customproperty when so configured.
            if (relateField != null && !form.isEmpty()) {
                // 子表的首行记下父表及关联字段
                JSONObject link = new JSONObject(true);
                link.put(DataModelConstant.CON_FATHERTABLE, form.keySet().iterator().next());
                link.put(DataModelConstant.CON_FATHERRELATIONFIELD, relateField);
                rows.add(link);
            }
            try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("epm"),
                    "select * from " + trans.getTableName() + " where " + modelColumn + " = ? order by fid", new Object[]{modelId})) {
                String[] fields = dataSet.getRowMeta().getFieldNames();
                for (Row row : dataSet) {
                    JSONObject line = new JSONObject(true);
                    for (String field : fields) {
                        // Column names are upper-cased with an English locale so the keys do not
                        // change with the server's default locale.
                        line.put(field.toUpperCase(Locale.ENGLISH), row.get(field));
                    }
                    rows.add(line);
                }
            }
            // A table that exists but has no rows for this model still appears, with an empty
            // array or only the link row.
            form.put(trans.getTableName(), rows);
        }
        return all;
    }
}

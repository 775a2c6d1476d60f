/*
 * Stateless singleton of shared transport helpers. It derives a table's columns from its JSON
 * rows, reads a column value ignoring case, formats stack traces, and saves JSON text as a
 * downloadable temp file.
 */
package kd.epm.eb.formplugin.dataModelTrans.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.epm.eb.formplugin.dataModelTrans.constant.DataModelConstant;
import kd.epm.eb.formplugin.dataModelTrans.entity.TableEntity;

/**
 * 体系引入引出的公共方法：表的列、行的字段值、JSON 文件下载
 */
public class DataModelCommon {

    private static final DataModelCommon INSTANCE = new DataModelCommon();

    public static DataModelCommon getInstance() {
        return INSTANCE;
    }

    private DataModelCommon() {
    }

    /**
     * 由表的 JSON 行得出表的列（跳过带父表名的行）
     */
    public TableEntity getTableEntity(String tableName, JSONArray rows) {
        Set<String> columns = new LinkedHashSet<>(DataModelConstant.INITSIZE);
        for (Object row : rows) {
            // Skips link rows and non-object entries; keys from all other rows are merged in
            // first-seen order, e.g. rows {FID,FNAME} and {FID,FNUMBER} give FID, FNAME, FNUMBER.
            if (row instanceof JSONObject && !((JSONObject) row).containsKey(DataModelConstant.CON_FATHERTABLE)) {
                columns.addAll(((JSONObject) row).keySet());
            }
        }
        return new TableEntity(tableName, columns);
    }

    /**
     * 取一行中某列的值，列名不区分大小写；无此列时为 null
     */
    public String getFieldValueFromJson(JSONObject line, String field, Set<String> columns) {
        // Linear scan returning the first column that matches ignoring case, e.g. field "fid"
        // reads column "FID"; the value is read under the stored spelling.
        for (String column : columns) {
            if (column.equalsIgnoreCase(field)) {
                return line.getString(column);
            }
        }
        return null;
    }

    public String getStackTraceStr(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * 把 JSON 文本存为临时文件，返回下载地址
     */
    public String downloadJsonFile(String content, String fileName) {
        // The text is encoded as UTF-8 and ".json" is appended to the name.
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".json",
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), 7200);
    }
}

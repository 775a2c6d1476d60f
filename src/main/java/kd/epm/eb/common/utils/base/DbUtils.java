/*
 * Turns query results and entity data into ordered lists of maps. getRowMapList runs raw SQL and
 * copies every column of each row. getMapList flattens entities into text values, keyed by column
 * alias.
 */
package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 数据库工具类：查询结果与数据包转为 Map 列表
 */
public class DbUtils {

    /**
     * 执行查询，每行一个 Map（列名 → 值）
     */
    public static List<Map<String, Object>> getRowMapList(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Map<String, Object>> list = new ArrayList<>();
        // The data set is closed by try-with-resources once all rows are copied, and the returned
        // maps stay usable afterwards.
        try (DataSet dataSet = DB.queryDataSet(algoKey, route, sql, params)) {
            // Column names are read once from the row metadata; the LinkedHashMap keeps them in
            // query order.
            String[] fields = dataSet.getRowMeta().getFieldNames();
            for (Row row : dataSet) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (String field : fields) {
                    map.put(field, row.get(field));
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 每个数据包一个 Map：键为字段的列名（无列名时用字段名），值为文本（基础资料取其主键）
     */
    public static List<Map<String, String>> getMapList(DynamicObjectCollection objects) {
        List<Map<String, String>> list = new ArrayList<>(objects.size());
        for (DynamicObject obj : objects) {
            Map<String, String> map = new LinkedHashMap<>();
            // Types with no declared properties fall back to the object's own value map. For typed
            // objects this branch is skipped and the loop below fills the map.
            if (obj.getDynamicObjectType().getProperties().isEmpty()) {
                // 无实体的数据包（如选择界面返回的行）：按其自身字段
                obj.values().forEach((key, value) -> map.put(key, value == null ? null : value.toString()));
            }
            for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
                Object value = obj.get(property.getName());
                // A referenced entity is reduced to its primary key, so the map holds the id text
                // rather than the whole entity.
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                }
                String alias = property.getAlias();
                // The alias is the stored column name, and an empty or missing alias falls back to
                // the property name. If two properties map to the same key, the later value is
                // kept.
                map.put(alias == null || alias.isEmpty() ? property.getName() : alias, value == null ? null : value.toString());
            }
            list.add(map);
        }
        return list;
    }
}

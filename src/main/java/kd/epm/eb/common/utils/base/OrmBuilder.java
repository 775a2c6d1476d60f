/*
 * Builds and runs a parameterized select against the epm route for one class, then binds each row
 * to a new instance of that class. Use it in this order: clazz, then field to name the columns,
 * then any whereEqual or whereIn calls, then toRowList or getTarget to run the query. Columns,
 * where text and parameters build up in the builder in call order, so each builder holds mutable
 * state for one query.
 */
package kd.epm.eb.common.utils.base;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 表对象查询构造器：按类映射到表（类名 EbBizruleset 对应 t_eb_bizruleset），
 * 查出的列 fxxx 填入类中名为 xxx 或 xxx 加类型后缀（如 xxxString、xxxLong）的字段
 */
public class OrmBuilder<T> {

    /**
     * Binds by field visibility, so private fields without setters are filled, and unknown keys
     * are ignored.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<T> clazz;
    /**
     * Selected columns, in order. Each one is also read back from the row by this name and mapped
     * to a field.
     */
    private final List<String> columns = new ArrayList<>();
    /**
     * Starts empty. The first condition adds "where" and each later one adds "and".
     */
    private final StringBuilder where = new StringBuilder();
    /**
     * Bind values, in the same order as the ? markers in the where text.
     */
    private final List<Object> params = new ArrayList<>();

    private OrmBuilder(Class<T> clazz) {
        this.clazz = clazz;
    }

    public static <T> OrmBuilder<T> clazz(Class<T> clazz) {
        return new OrmBuilder<>(clazz);
    }

    public OrmBuilder<T> field(String... columns) {
        Collections.addAll(this.columns, columns);
        return this;
    }

    public OrmBuilder<T> whereEqual(String column, Object value) {
        where.append(where.length() == 0 ? " where " : " and ").append(column).append(" = ?");
        params.add(value);
        return this;
    }

    public OrmBuilder<T> whereIn(String column, Collection<?> values) {
        where.append(where.length() == 0 ? " where " : " and ");
        if (values == null || values.isEmpty()) {
            where.append("1 = 0");
            return this;
        }
        where.append(column).append(" in (").append(String.join(",", Collections.nCopies(values.size(), "?"))).append(")");
        params.addAll(values);
        return this;
    }

    /**
     * 第一行；无数据时为 null
     */
    public T getTarget() {
        // Runs the full query and keeps only the first row; no limit is added to the SQL.
        List<T> rows = toRowList();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<T> toRowList() {
        // Column names and the table name are joined into the SQL text; only values go through
        // parameters.
        String sql = "select " + String.join(",", columns) + " from " + tableName() + where;
        List<T> list = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet(OrmBuilder.class.getName(), DBRoute.of("epm"), sql, params.toArray())) {
            for (Row row : dataSet) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (String column : columns) {
                    // Keys are field names from fieldName, so convertValue fills the matching
                    // fields. Column fname becomes key name, or nameString if the class declares
                    // that field.
                    values.put(fieldName(column), row.get(column));
                }
                list.add(MAPPER.convertValue(values, clazz));
            }
        }
        return list;
    }

    private String tableName() {
        // Inserts an underscore before each capital that follows a lowercase letter or digit, then
        // lowercases everything. EbBizruleset gives t_eb_bizruleset, and EbBizRuleSet gives
        // t_eb_biz_rule_set.
        return "t_" + clazz.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    private String fieldName(String column) {
        // Drops one leading f or F, so fnumber becomes number; a column that does not start with f
        // is used whole.
        String name = column.toLowerCase().startsWith("f") ? column.substring(1) : column;
        for (Field field : clazz.getDeclaredFields()) {
            String fieldName = field.getName();
            // Matches the name as a case-insensitive prefix of a field name, where the next
            // character of the field name must be uppercase. So number matches number or
            // numberString but not numbers. Only declared fields are searched, the first match
            // wins, and no match leaves the stripped name.
            if (fieldName.regionMatches(true, 0, name, 0, name.length())
                    && (fieldName.length() == name.length() || Character.isUpperCase(fieldName.charAt(name.length())))) {
                return fieldName;
            }
        }
        return name;
    }
}

// Stands in for the platform's entity metadata: read from the schema's table and column comments.
package kd.bos.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Table comment: {@code entity=<name>} (default: the table name without {@code t_}), or {@code entry=<entity>.<key>}
 * for an entry table (columns {@code fid} = parent id, {@code fentryid} = row id, {@code fseq}).
 * Column comment: {@code field=<name>} (default: the column without its leading {@code f}), {@code ref=<entity>} for basedata.
 */
public final class EntityMeta {
    private static final Map<String, EntityMeta> ENTITIES = new LinkedHashMap<>();

    public final String name;
    public final String table;
    public final EntityMeta parent;
    public final Map<String, String> columns = new LinkedHashMap<>();
    public final Map<String, String> refs = new LinkedHashMap<>();
    public final Map<String, String> types = new LinkedHashMap<>();
    public final Map<String, EntityMeta> entries = new LinkedHashMap<>();

    private EntityMeta(String name, String table, EntityMeta parent) {
        this.name = name;
        this.table = table;
        this.parent = parent;
    }

    public static EntityMeta get(String entity) {
        DataStore.conn();
        EntityMeta meta = entity == null ? null : ENTITIES.get(entity.toLowerCase());
        if (meta == null) {
            throw new IllegalArgumentException("no table for entity " + entity);
        }
        return meta;
    }

    public static boolean exists(String entity) {
        DataStore.conn();
        return entity != null && ENTITIES.containsKey(entity.toLowerCase());
    }

    public boolean isEntry() {
        return parent != null;
    }

    public String column(String field) {
        return columns.get(field.toLowerCase());
    }

    public String ref(String field) {
        return refs.get(field.toLowerCase());
    }

    public String idColumn() {
        return isEntry() ? "fentryid" : "fid";
    }

    static void load(Connection conn) throws SQLException {
        ENTITIES.clear();
        Map<String, Map<String, Object>> tables = new LinkedHashMap<>();
        for (Map<String, Object> t : DataStore.select("select table_name, remarks from information_schema.tables where table_schema = 'PUBLIC'")) {
            tables.put(((String) t.get("table_name")).toLowerCase(), t);
        }
        Map<String, EntityMeta> byTable = new LinkedHashMap<>();
        for (int pass = 0; pass < 3; pass++) {
            for (Map.Entry<String, Map<String, Object>> t : tables.entrySet()) {
                Map<String, String> remark = parse((String) t.getValue().get("remarks"));
                boolean entry = remark.containsKey("entry");
                if (byTable.containsKey(t.getKey()) || entry != (pass > 0)) {
                    continue;
                }
                EntityMeta meta;
                if (entry) {
                    String path = remark.get("entry");
                    int dot = path.lastIndexOf('.');
                    EntityMeta parent = ENTITIES.get(path.substring(0, dot));
                    if (parent == null) {
                        continue;
                    }
                    meta = new EntityMeta(path, t.getKey(), parent);
                    parent.entries.put(path.substring(dot + 1), meta);
                } else {
                    String name = remark.getOrDefault("entity", t.getKey().startsWith("t_") ? t.getKey().substring(2) : t.getKey());
                    meta = new EntityMeta(name, t.getKey(), null);
                }
                ENTITIES.put(meta.name, meta);
                byTable.put(t.getKey(), meta);
            }
        }
        for (Map<String, Object> c : DataStore.select("select table_name, column_name, remarks, data_type from information_schema.columns"
                + " where table_schema = 'PUBLIC' order by ordinal_position")) {
            EntityMeta meta = byTable.get(((String) c.get("table_name")).toLowerCase());
            String column = ((String) c.get("column_name")).toLowerCase();
            if (meta == null || meta.isEntry() && "fid".equals(column)) {
                continue;
            }
            Map<String, String> remark = parse((String) c.get("remarks"));
            String field = column.equals(meta.idColumn()) ? "id" : remark.getOrDefault("field", column.startsWith("f") ? column.substring(1) : column);
            meta.columns.put(field, column);
            meta.types.put(field, String.valueOf(c.get("data_type")));
            if (remark.containsKey("ref")) {
                meta.refs.put(field, remark.get("ref"));
            }
        }
    }

    private static Map<String, String> parse(String remark) {
        Map<String, String> map = new LinkedHashMap<>();
        if (remark != null) {
            for (String part : remark.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim().toLowerCase());
                }
            }
        }
        return map;
    }
}

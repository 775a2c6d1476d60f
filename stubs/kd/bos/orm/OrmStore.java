// Stands in for the platform's ORM: entities read and written on the tables the schema declares for them.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;
import kd.bos.db.EntityMeta;
import kd.bos.orm.query.QFilter;

public final class OrmStore {
    private OrmStore() {
    }

    public static DynamicObject newObject(String entity) {
        EntityMeta.get(entity);
        return new DynamicObject(new DynamicObjectType(entity));
    }

    private static DynamicObject fromRow(EntityMeta meta, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(new DynamicObjectType(meta.name));
        for (Map.Entry<String, String> col : meta.columns.entrySet()) {
            Object v = row.get(col.getValue());
            String ref = meta.ref(col.getKey());
            if (ref != null) {
                v = v == null || v instanceof Number && ((Number) v).longValue() == 0L ? null : DynamicObject.ref(ref, v);
            }
            obj.values().put(col.getKey(), v);
        }
        for (Map.Entry<String, EntityMeta> e : meta.entries.entrySet()) {
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
            String order = e.getValue().columns.containsKey("seq") ? " order by fseq" : "";
            for (Map<String, Object> r : DataStore.select("select * from " + e.getValue().table + " where fid = ?" + order, row.get(meta.idColumn()))) {
                rows.add(fromRow(e.getValue(), r));
            }
        }
        return obj;
    }

    public static DynamicObject loadOne(String entity, Object pk) {
        EntityMeta meta = EntityMeta.get(entity);
        if (meta.isEntry()) {
            List<Map<String, Object>> rows = DataStore.select("select * from " + meta.table + " where fentryid = ?", pk);
            return rows.isEmpty() ? null : fromRow(meta, rows.get(0));
        }
        List<Map<String, Object>> rows = DataStore.select("select * from " + meta.table + " where fid = ?", pk);
        return rows.isEmpty() ? null : fromRow(meta, rows.get(0));
    }

    /** The stored records that match every filter, in the order given ("a, b desc"). */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        EntityMeta meta = EntityMeta.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        Set<String> entries = entriesUsed(meta, null, filters);
        for (Map<String, Object> row : DataStore.select("select * from " + meta.table)) {
            DynamicObject obj = fromRow(meta, row);
            for (Map<String, DynamicObject> ctx : expand(obj, entries)) {
                if (matches(meta, row, obj, ctx, filters)) {
                    result.add(obj);
                    break;
                }
            }
        }
        sort(result, orderBy, null);
        shareRefs(result);
        return result;
    }

    /** Records loaded together share one instance of each record they refer to, as the platform's do. */
    private static void shareRefs(List<DynamicObject> list) {
        Map<String, DynamicObject> shared = new java.util.HashMap<>();
        for (DynamicObject obj : list) {
            for (Map.Entry<String, Object> e : obj.values().entrySet()) {
                if (e.getValue() instanceof DynamicObject) {
                    DynamicObject ref = (DynamicObject) e.getValue();
                    e.setValue(shared.computeIfAbsent(ref.getDataEntityType().getName() + "#" + ref.getPkValue(), k -> ref));
                }
            }
        }
    }

    /** Flat rows, one per record (or per entry row when an entry field is named), keyed by the selector or its alias. */
    public static DynamicObjectCollection query(String entity, String selectors, QFilter[] filters, String orderBy, int top) {
        EntityMeta meta = EntityMeta.get(entity);
        Map<String, String> fields = selectors(meta, selectors);
        Set<String> entries = entriesUsed(meta, fields.values(), filters);
        if (orderBy != null) {
            entries.addAll(entriesUsed(meta, Arrays.asList(orderBy.replaceAll("(?i) (asc|desc)", "").split(",")), null));
        }
        List<Object[]> matched = new ArrayList<>();
        for (Map<String, Object> row : DataStore.select("select * from " + meta.table)) {
            DynamicObject obj = fromRow(meta, row);
            for (Map<String, DynamicObject> ctx : expand(obj, entries)) {
                if (matches(meta, row, obj, ctx, filters)) {
                    matched.add(new Object[] {obj, ctx});
                }
            }
        }
        List<DynamicObject> out = new ArrayList<>();
        for (Object[] m : matched) {
            DynamicObject flat = new DynamicObject(new DynamicObjectType(entity));
            for (Map.Entry<String, String> f : fields.entrySet()) {
                Object v = resolve((DynamicObject) m[0], (Map<String, DynamicObject>) m[1], f.getValue());
                flat.values().put(f.getKey(), plain(v));
            }
            flat.values().put("\u0000src", m);
            out.add(flat);
        }
        sort(out, orderBy, fields);
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        for (DynamicObject o : out) {
            o.values().remove("\u0000src");
            if (top > 0 && result.size() >= top) {
                break;
            }
            result.add(o);
        }
        return result;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof DynamicObjectCollection || v == null ? v : v instanceof Map ? v.toString() : v;
    }

    private static Map<String, String> selectors(EntityMeta meta, String selectors) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (selectors == null || selectors.trim().isEmpty() || "*".equals(selectors.trim())) {
            for (String f : meta.columns.keySet()) {
                fields.put(f, f);
            }
            return fields;
        }
        for (String s : selectors.split(",")) {
            String[] parts = s.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                fields.put((parts.length > 1 ? parts[1] : parts[0]).trim().toLowerCase(), parts[0].trim().toLowerCase());
            }
        }
        return fields;
    }

    private static Set<String> entriesUsed(EntityMeta meta, java.util.Collection<String> paths, QFilter[] filters) {
        List<String> all = new ArrayList<>();
        if (paths != null) {
            all.addAll(paths);
        }
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    all.addAll(f.fields());
                }
            }
        }
        Set<String> used = new LinkedHashSet<>();
        for (String p : all) {
            String head = p.trim().toLowerCase().split("\\.")[0];
            if (meta.entries.containsKey(head)) {
                used.add(head);
            }
        }
        return used;
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject obj, Set<String> entries) {
        List<Map<String, DynamicObject>> ctxs = new ArrayList<>();
        ctxs.add(new LinkedHashMap<>());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(entry);
            for (Map<String, DynamicObject> ctx : ctxs) {
                for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                    Map<String, DynamicObject> c = new LinkedHashMap<>(ctx);
                    c.put(entry, row);
                    next.add(c);
                }
            }
            ctxs = next;
        }
        return ctxs;
    }

    public static Object resolve(DynamicObject obj, Map<String, DynamicObject> ctx, String path) {
        String p = path.trim().toLowerCase();
        int dot = p.indexOf('.');
        String head = dot > 0 ? p.substring(0, dot) : p;
        if (ctx != null && ctx.containsKey(head)) {
            DynamicObject row = ctx.get(head);
            return row == null || dot < 0 ? row : row.get(p.substring(dot + 1));
        }
        return obj.get(p);
    }

    private static boolean matches(EntityMeta meta, Map<String, Object> row, DynamicObject obj, Map<String, DynamicObject> ctx, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> {
                    Object v = resolve(obj, ctx, path);
                    // a reference that holds 0 reads as empty, but is 0 to a filter, as the column is
                    String field = path.trim().toLowerCase().replaceAll("\\.id$", "");
                    Object raw = v == null && meta.ref(field) != null ? row.get(meta.columns.get(field)) : null;
                    return raw instanceof Number && ((Number) raw).longValue() == 0L ? raw : v;
                })) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void sort(List<DynamicObject> list, String orderBy, Map<String, String> fields) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            String key = w[0].toLowerCase();
            boolean desc = w.length > 1 && "desc".equalsIgnoreCase(w[1]);
            Comparator<DynamicObject> c = (a, b) -> QFilter.compare(value(a, key, fields), value(b, key, fields));
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        list.sort(cmp);
    }

    @SuppressWarnings("unchecked")
    private static Object value(DynamicObject o, String key, Map<String, String> fields) {
        Object[] src = (Object[]) o.values().get("\u0000src");
        if (src != null) {
            return plain(resolve((DynamicObject) src[0], (Map<String, DynamicObject>) src[1], key));
        }
        return plain(o.get(key));
    }

    public static void save(DynamicObject obj) {
        EntityMeta meta = EntityMeta.get(obj.getDataEntityType().getName());
        write(meta, obj, null, 0);
    }

    private static void write(EntityMeta meta, DynamicObject obj, Object parentId, int seq) {
        Object pk = obj.getPkValue();
        if (pk == null || pk instanceof Number && ((Number) pk).longValue() == 0L || "".equals(pk)) {
            pk = DataStore.nextId();
            obj.set("id", pk);
        }
        boolean exists = !DataStore.select("select 1 from " + meta.table + " where " + meta.idColumn() + " = ?", pk).isEmpty();
        Map<String, Object> cols = new LinkedHashMap<>();
        for (Map.Entry<String, String> col : meta.columns.entrySet()) {
            if (obj.values().containsKey(col.getKey())) {
                cols.put(col.getValue(), toColumn(obj.values().get(col.getKey()), meta.types.get(col.getKey())));
            } else if (!exists && "seq".equals(col.getKey())) {
                cols.put(col.getValue(), seq);
            }
        }
        if (meta.isEntry()) {
            cols.put("fid", parentId);
        }
        List<Object> params = new ArrayList<>(cols.values());
        if (exists) {
            StringJoiner set = new StringJoiner(", ");
            cols.keySet().forEach(c -> set.add(c + " = ?"));
            params.add(pk);
            if (!cols.isEmpty()) {
                DataStore.update("update " + meta.table + " set " + set + " where " + meta.idColumn() + " = ?", params.toArray());
            }
        } else {
            StringJoiner marks = new StringJoiner(", ");
            cols.keySet().forEach(c -> marks.add("?"));
            DataStore.update("insert into " + meta.table + " (" + String.join(", ", cols.keySet()) + ") values (" + marks + ")", params.toArray());
        }
        for (Map.Entry<String, EntityMeta> e : meta.entries.entrySet()) {
            Object rows = obj.values().get(e.getKey());
            if (rows instanceof DynamicObjectCollection) {
                DataStore.update("delete from " + e.getValue().table + " where fid = ?", pk);
                int i = 0;
                for (DynamicObject row : (DynamicObjectCollection) rows) {
                    write(e.getValue(), row, pk, ++i);
                }
            }
        }
    }

    private static Object toColumn(Object v, String sqlType) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean && sqlType != null && sqlType.contains("CHAR")) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof kd.bos.dataentity.entity.LocaleString || v instanceof Enum) {
            return v.toString();
        }
        return v;
    }

    public static int delete(String entity, QFilter[] filters) {
        EntityMeta meta = EntityMeta.get(entity);
        int n = 0;
        for (DynamicObject obj : load(entity, filters, null)) {
            for (EntityMeta entry : meta.entries.values()) {
                DataStore.update("delete from " + entry.table + " where fid = ?", obj.getPkValue());
            }
            n += DataStore.update("delete from " + meta.table + " where fid = ?", obj.getPkValue());
        }
        return n;
    }
}

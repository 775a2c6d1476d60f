// Stands in for the platform's DynamicObject: a bag of properties, keys matched without regard to case, dotted paths followed.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.EntityMeta;
import kd.bos.orm.OrmStore;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object lazyPk;
    private transient DynamicObject parent;

    public DynamicObject() {
        this(new DynamicObjectType(null));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A new object of this type with this primary key. */
    public DynamicObject(DynamicObjectType type, Object pk) {
        this.type = type;
        values.put("id", pk);
    }

    /** A reference to a stored record, loaded on first use. */
    public static DynamicObject ref(String entity, Object pk) {
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entity));
        obj.values.put("id", pk);
        obj.lazyPk = pk;
        return obj;
    }

    private void resolve() {
        if (lazyPk != null) {
            Object pk = lazyPk;
            lazyPk = null;
            DynamicObject loaded = OrmStore.loadOne(type.getName(), pk);
            if (loaded != null) {
                values.putAll(loaded.values);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String key) {
        resolve();
        return values.containsKey(key.toLowerCase()) || type.hasField(key);
    }

    public Map<String, Object> values() {
        resolve();
        return values;
    }

    public Object get(String key) {
        String k = key.toLowerCase();
        if (values.containsKey(k) && (lazyPk == null || "id".equals(k))) {
            return values.get(k);
        }
        resolve();
        if (values.containsKey(k)) {
            return values.get(k);
        }
        int dot = k.indexOf('.');
        if (dot > 0) {
            Object head = get(k.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(k.substring(dot + 1)) : null;
        }
        if (k.endsWith("_id")) {
            Object head = get(k.substring(0, k.length() - 3));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).getPkValue();
            }
        }
        if (type.isEntryKey(k)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.entryType(k), this);
            values.put(k, rows);
            return rows;
        }
        // A key the type neither stores nor declares gives null here, or empty text for a declared
        // text field, where the platform's DynamicObject throws for a property its type lacks.
        return type.isTextField(k) ? "" : null;
    }

    public Object get(int index) {
        return values().values().toArray()[index];
    }

    public void set(String key, Object value) {
        resolve();
        String k = key.toLowerCase();
        if (value instanceof CharSequence && !(value instanceof String)) {
            value = value.toString();
        }
        String ref = type.refOf(k);
        if (ref != null && value != null && !(value instanceof DynamicObject)) {
            value = isZero(value) ? null : ref(ref, value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString()));
        }
        if (k.endsWith("_id") && type.refOf(k.substring(0, k.length() - 3)) != null) {
            set(k.substring(0, k.length() - 3), value);
            return;
        }
        values.put(k, type.convert(k, value));
    }

    private static boolean isZero(Object v) {
        return v instanceof Number && ((Number) v).longValue() == 0L || "".equals(v) || "0".equals(v);
    }

    public String getString(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v == null) {
            v = new DynamicObjectCollection(type.entryType(key), this);
            values.put(key.toLowerCase(), v);
        }
        return (DynamicObjectCollection) v;
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    @Override
    public String toString() {
        if (lazyPk != null) {
            return type.getName() + "#" + lazyPk;
        }
        Object label = values.containsKey("name") ? values.get("name") : values.containsKey("number") ? values.get("number") : null;
        return label != null ? label.toString() : values.toString();
    }

    public static boolean metaExists(String entity) {
        return EntityMeta.exists(entity);
    }
}

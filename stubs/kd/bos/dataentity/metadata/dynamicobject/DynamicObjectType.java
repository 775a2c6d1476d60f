// Stands in for the platform's DynamicObjectType: the entity name, with the fields, references and entries the schema declares.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.EntityMeta;

public class DynamicObjectType implements Serializable, kd.bos.dataentity.metadata.IDataEntityType {
    private static final long serialVersionUID = 1L;
    private final String name;
    /** The value types a form declares for its fields ({@code field} or {@code entry.field} to integer, long or decimal). */
    private final java.util.Map<String, String> valueTypes;
    /** The entry this type is of, within the form; null for the form's header. */
    private final String entryKey;

    public DynamicObjectType(String name) {
        this(name, java.util.Collections.emptyMap(), null);
    }

    public DynamicObjectType(String name, java.util.Map<String, String> valueTypes, String entryKey) {
        this.name = name;
        this.valueTypes = valueTypes;
        this.entryKey = entryKey;
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    /** The header text fields of each entity's bill form (the form of the entity's name), columns or not. */
    private static final java.util.Map<String, java.util.Set<String>> TEXT_FIELDS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A header field its bill form declares {@code text}: a property of the entity's rows, empty text until set. */
    public boolean isTextField(String key) {
        return textFields().contains(key.toLowerCase());
    }

    private java.util.Set<String> textFields() {
        return name == null || entryKey != null ? java.util.Collections.emptySet()
                : TEXT_FIELDS.computeIfAbsent(name, n -> new kd.bos.mvc.form.FormMeta(n).textFields());
    }

    private EntityMeta meta() {
        return name != null && EntityMeta.exists(name) ? EntityMeta.get(name) : null;
    }

    public boolean hasField(String key) {
        EntityMeta meta = meta();
        return meta != null && (meta.column(key) != null || meta.entries.containsKey(key.toLowerCase()));
    }

    public String refOf(String key) {
        EntityMeta meta = meta();
        return meta == null ? null : meta.ref(key);
    }

    public boolean isEntryKey(String key) {
        EntityMeta meta = meta();
        return meta != null && meta.entries.containsKey(key.toLowerCase());
    }

    public DynamicObjectType entryType(String key) {
        EntityMeta meta = meta();
        EntityMeta entry = meta == null ? null : meta.entries.get(key.toLowerCase());
        return new DynamicObjectType(entry == null ? null : entry.name, valueTypes, key.toLowerCase());
    }

    /** A value of a field as the field holds it: a field declared integer, long or decimal holds an Integer, a Long or a BigDecimal. */
    public Object convert(String key, Object value) {
        String valueType = valueTypes.get(entryKey == null ? key : entryKey + "." + key);
        if (valueType == null || value == null || value instanceof Boolean) {
            return value;
        }
        if (value.toString().trim().isEmpty()) {
            return null;
        }
        java.math.BigDecimal number = new java.math.BigDecimal(value.toString().trim());
        if ("decimal".equals(valueType)) {
            return number;
        }
        return "integer".equals(valueType) ? (Object) number.intValue() : (Object) number.longValue();
    }

    /** The fields the schema declares for this entity, each with its column, then its bill form's text fields that no column holds. */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        EntityMeta meta = meta();
        if (meta != null) {
            meta.columns.forEach((field, column) -> properties.add(meta.ref(field) != null
                    ? new kd.bos.entity.property.BasedataProp(field, column, meta.ref(field)) : new DynamicProperty(field, column)));
            textFields().stream().filter(field -> !properties.containsKey(field)).sorted()
                    .forEach(field -> properties.add(new DynamicProperty(field, null)));
        }
        return properties;
    }
}

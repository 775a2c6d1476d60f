// Stands in for the platform's form metadata: read from the product's form/<formId>.properties, where there is one.
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Lines: {@code field=basedata <entity>}, {@code field=mulbasedata <entity>}, {@code entry.field=...} for an entry's field,
 * {@code field=mullangtext} for a multi-language text, {@code field=integer}, {@code long} or {@code decimal} for a field holding an Integer, a Long or a BigDecimal, {@code filtercolumns=a,b} for a list's common filter columns, {@code ... default <value>} for a field's value in new data or an entry field's in a new row, {@code key=control <class>} for a control, {@code entity=<entity>} for the form's entity.
 */
public class FormMeta {
    /** The keys in the order the file declares them. */
    private final java.util.List<String> order = new java.util.ArrayList<>();
    private final Properties props = new Properties() {
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized Object put(Object key, Object value) {
            order.add(key.toString().toLowerCase());
            return super.put(key, value);
        }
    };

    /**
     * Form metadata comes only from a properties resource here, so a form without one has no
     * fields. The platform reads the form's designed metadata instead.
     */
    public FormMeta(String formId) {
        InputStream in = formId == null ? null : FormMeta.class.getClassLoader().getResourceAsStream("form/" + formId + ".properties");
        if (in != null) {
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String get(String key) {
        return props.getProperty(key.toLowerCase());
    }

    /** The entity a basedata field refers to, or null. */
    public String basedata(String field) {
        String d = find(field);
        return d != null && d.startsWith("basedata ") ? d.substring(9).trim() : null;
    }

    public String mulBasedata(String field) {
        String d = find(field);
        return d != null && d.startsWith("mulbasedata ") ? d.substring(12).trim() : null;
    }

    /** The fields the file declares for an entry, in its order. */
    public java.util.List<String> entryFields(String entry) {
        java.util.List<String> fields = new java.util.ArrayList<>();
        String prefix = entry.toLowerCase() + ".";
        for (String name : order) {
            if (name.startsWith(prefix) && !fields.contains(name.substring(prefix.length()))) {
                fields.add(name.substring(prefix.length()));
            }
        }
        return fields;
    }

    /** The entry a field belongs to, or null. */
    public String entryOf(String field) {
        for (String name : props.stringPropertyNames()) {
            if (name.endsWith("." + field.toLowerCase())) {
                return name.substring(0, name.lastIndexOf('.'));
            }
        }
        return null;
    }

    private String find(String field) {
        String d = get(field);
        String entry = entryOf(field);
        return d != null || entry == null ? d : get(entry + "." + field);
    }

    /** The default values of an entry's fields, from lines such as {@code entry.field=combo default 0}; entry null: the header's. */
    public java.util.Map<String, String> defaults(String entry) {
        java.util.Map<String, String> map = new java.util.HashMap<>();
        for (String name : props.stringPropertyNames()) {
            String d = props.getProperty(name);
            boolean mine = entry == null ? !name.contains(".") : name.startsWith(entry.toLowerCase() + ".");
            if (mine && d.contains(" default ")) {
                map.put(entry == null ? name : name.substring(entry.length() + 1), d.substring(d.indexOf(" default ") + 9).trim());
            }
        }
        return map;
    }

    /** Fields sent with a control's metadata: items {@code {key, type: basedata|mulbasedata, baseEntity}} become fields of the form. */
    @SuppressWarnings("unchecked")
    void declare(java.util.Map<String, Object> config) {
        Object items = config.get("items");
        if (items instanceof java.util.List) {
            for (java.util.Map<String, Object> item : (java.util.List<java.util.Map<String, Object>>) items) {
                if (item.get("baseEntity") != null) {
                    props.setProperty(String.valueOf(item.get("key")).toLowerCase(), item.get("type") + " " + item.get("baseEntity"));
                }
            }
        }
    }

    /** The values of header fields in new data, from lines such as {@code field=checkbox default false}; true and false are Boolean; a {@code text} field is empty text. */
    public java.util.Map<String, Object> headerDefaults() {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        textFields().forEach(n -> map.put(n, ""));
        defaults(null).forEach((k, v) -> map.put(k, "true".equals(v) || "false".equals(v) ? (Object) Boolean.valueOf(v) : v));
        return map;
    }

    /** The header fields declared {@code text}. */
    public java.util.Set<String> textFields() {
        return props.stringPropertyNames().stream().filter(n -> !n.contains(".") && "text".equals(props.getProperty(n).trim()))
                .collect(java.util.stream.Collectors.toSet());
    }

    /** A field's kind: the first word of its line ({@code text}, {@code combo}, {@code basedata}, ...), or null. */
    public String kind(String field) {
        String d = find(field);
        return d == null ? null : d.trim().split("\\s+")[0];
    }

    /** The fields declared {@code integer}, {@code long} or {@code decimal} ({@code field} or {@code entry.field}), with that type. */
    public java.util.Map<String, String> valueTypes() {
        java.util.Map<String, String> map = new java.util.HashMap<>();
        for (String name : props.stringPropertyNames()) {
            String kind = kind(name);
            if ("integer".equals(kind) || "long".equals(kind) || "decimal".equals(kind)) {
                map.put(name.toLowerCase(), kind);
            }
        }
        return map;
    }

    public String control(String key) {
        String d = get(key);
        return d != null && d.startsWith("control ") ? d.substring(8).trim() : null;
    }
}

// Stands in for the platform's EntryAp: an entry grid's place on a form, with the columns (field places) it holds.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntryAp {
    private String key;
    private final List<FieldAp> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<FieldAp> getItems() {
        return items;
    }

    /** The grid's settings, as the client receives them: its key and its columns in order. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        List<Map<String, Object>> columns = new ArrayList<>();
        items.forEach(item -> columns.add(item.createControl()));
        control.put("columns", columns);
        return control;
    }
}

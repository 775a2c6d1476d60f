// Stands in for the platform's Field metadata: a field's key and whether it must be filled.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

public class Field {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public String getKey() {
        return (String) props.get("key");
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setMustInput(boolean mustInput) {
        props.put("mustInput", mustInput);
    }

    /** The field's settings, as the client receives them. */
    public Map<String, Object> createEditor() {
        return new LinkedHashMap<>(props);
    }
}

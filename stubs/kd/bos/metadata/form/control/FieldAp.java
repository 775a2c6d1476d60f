// Stands in for the platform's FieldAp: a field's place on a form, with its caption and field metadata.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;

public class FieldAp extends kd.bos.metadata.form.ControlAp<kd.bos.form.field.FieldEdit> {
    private String key;
    private LocaleString name;
    private Field field;
    private String lock;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /** The states in which the field cannot be edited, such as "new,edit". */
    public void setLock(String lock) {
        this.lock = lock;
    }

    /** The control's settings, as the client receives them. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("name", name == null ? null : name.toString());
        if (lock != null) {
            control.put("lock", lock);
        }
        control.putAll(field == null ? new LinkedHashMap<>() : field.createEditor());
        return control;
    }
}

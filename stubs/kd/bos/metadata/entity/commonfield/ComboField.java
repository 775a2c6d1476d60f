// Stands in for the platform's ComboField metadata: a drop-down field and its items.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class ComboField extends Field {
    public void setComboItems(List<ComboItem> items) {
        List<String> values = new ArrayList<>();
        items.forEach(item -> values.add(item.getValue()));
        props.put("items", values);
    }
}

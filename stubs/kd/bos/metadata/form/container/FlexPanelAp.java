// Stands in for the platform's FlexPanelAp: a panel's place on a form, holding the places of its items.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Object> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> list = new ArrayList<>();
        items.forEach(item -> list.add(item.createControl()));
        control.put("items", list);
        return control;
    }
}

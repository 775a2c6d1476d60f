// Stands in for the platform's CommonFilterColumn: a common filter column, with its combo items and default value.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;

/**
 * Stores combo items and a default value, printing each through FormView.print as it is set; the
 * context only carries the filters given to the constructor.
 */
public class CommonFilterColumn extends FilterColumn {
    private final Context context;
    private List<ComboItem> comboItems = new ArrayList<>();
    private Object defaultValue;

    public CommonFilterColumn(String fieldName) {
        this(fieldName, null);
    }

    public CommonFilterColumn(String fieldName, ControlFilters filters) {
        super(fieldName);
        this.context = new Context(filters);
    }

    public Context getContext() {
        return context;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> items) {
        comboItems = items;
        StringBuilder text = new StringBuilder();
        for (ComboItem item : items) {
            text.append(text.length() == 0 ? "" : ", ").append(item.getValue());
        }
        FormView.print("filter " + getFieldName() + " items: " + text);
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object value) {
        defaultValue = value;
        FormView.print("filter " + getFieldName() + " default: " + value);
    }

    /** What the filter container holds. */
    public static class Context {
        private final ControlFilters controlFilters;

        Context(ControlFilters controlFilters) {
            this.controlFilters = controlFilters;
        }

        public ControlFilters getControlFilters() {
            return controlFilters;
        }
    }
}

// Stands in for the platform's ComboEdit: a drop-down field, whose items a plugin may set.
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mvc.form.FormView;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        // Prints only; the platform fills the client's drop-down.
        FormView.print("combo " + key + " items: " + items.stream().map(i -> i.getValue() + " " + i.caption).collect(Collectors.joining(", ")));
    }
}

// Stands in for the platform's FieldEdit: the editor of a field.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormDataModel;

public class FieldEdit extends Control {
    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public String getFieldKey() {
        return key;
    }

    public IDataEntityProperty getProperty() {
        return new FormDataModel.Property(key);
    }
}

// Stands in for the platform's TextEdit: a text field's editor, which a plugin may also create itself.
package kd.bos.form.field;

import kd.bos.entity.datamodel.IDataModel;

public class TextEdit extends FieldEdit {
    /** The stand-in's editors read and write through the view's model, so the model given is not kept. */
    public void setModel(IDataModel model) {
    }

    /** Dragging and dropping text is nothing the stand-in plays. */
    public void setDraggable(boolean draggable) {
    }

    public void setDroppable(boolean droppable) {
    }
}

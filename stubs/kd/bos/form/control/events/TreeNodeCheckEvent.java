// Stands in for the platform's TreeNodeCheckEvent: a person ticked or cleared tree nodes; the tree's state holds them.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeCheckEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public TreeNodeCheckEvent(Object source) {
        super(source);
    }
}

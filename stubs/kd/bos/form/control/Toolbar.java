// Stands in for the platform's Toolbar.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    /** A person clicks an item; a list's toolbar passes it to the list's plugins, which need not listen. */
    @Override
    public void fireItemClick(String itemKey, String operationKey) {
        super.fireItemClick(itemKey, operationKey);
        if (listeners(ItemClickListener.class).isEmpty()) {
            ((kd.bos.mvc.form.FormView) view).fire(p -> {
                if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                    ((kd.bos.list.plugin.AbstractListPlugin) p).itemClick(new ItemClickEvent(this, itemKey, operationKey));
                }
            });
        }
    }
}

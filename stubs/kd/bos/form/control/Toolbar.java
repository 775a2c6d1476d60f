// Stands in for the platform's Toolbar.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    /** A person clicks an item; a list's toolbar passes it to the list's plugins, which need not listen. */
    @Override
    public void fireItemClick(String itemKey, String operationKey) {
        super.fireItemClick(itemKey, operationKey);
        if (listeners(ItemClickListener.class).isEmpty()) {
            List<ItemClickListener> lists = new ArrayList<>();
            ((kd.bos.mvc.form.FormView) view).fire(p -> {
                if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                    lists.add((kd.bos.list.plugin.AbstractListPlugin) p);
                }
            });
            if (beforeItemClick(lists, itemKey, operationKey)) {
                lists.forEach(l -> l.itemClick(new ItemClickEvent(this, itemKey, operationKey)));
            }
        }
    }
}

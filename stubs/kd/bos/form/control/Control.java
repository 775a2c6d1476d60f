// Stands in for the platform's Control: a control of a form, with its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    protected final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** The listeners of a kind, in the order they were added. */
    public <T> List<T> listeners(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object l : listeners) {
            if (type.isInstance(l)) {
                list.add(type.cast(l));
            }
        }
        return list;
    }

    /** A person clicks this control. */
    public void fireClick() {
        for (ClickListener l : listeners(ClickListener.class)) {
            l.click(new EventObject(this));
        }
    }

    /** A person clicks an item of this toolbar. */
    public void fireItemClick(String itemKey, String operationKey) {
        for (ItemClickListener l : listeners(ItemClickListener.class)) {
            l.itemClick(new ItemClickEvent(this, itemKey, operationKey));
        }
    }

    public void setVisible(String text, boolean visible) {
        view.setVisible(visible, key);
    }
}

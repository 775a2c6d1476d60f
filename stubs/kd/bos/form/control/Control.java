// Stands in for the platform's Control: a control of a form, with its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private final List<Object[]> listeners = new ArrayList<>();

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
        addListener(ClickListener.class, listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        addListener(ItemClickListener.class, listener);
    }

    /** Adds a listener for one kind of event, once: the same listener added again is still told once. */
    protected <T> void addListener(Class<T> kind, T listener) {
        if (!listeners(kind).contains(listener)) {
            listeners.add(new Object[] {kind, listener});
        }
    }

    /** The listeners of a kind of event, in the order they were added. */
    public <T> List<T> listeners(Class<T> kind) {
        List<T> list = new ArrayList<>();
        for (Object[] l : listeners) {
            if (l[0] == kind) {
                list.add(kind.cast(l[1]));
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

    /** A person clicks an item of this toolbar: each listener may cancel it first (beforeItemClick). */
    public void fireItemClick(String itemKey, String operationKey) {
        List<ItemClickListener> told = listeners(ItemClickListener.class);
        if (beforeItemClick(told, itemKey, operationKey)) {
            told.forEach(l -> l.itemClick(new ItemClickEvent(this, itemKey, operationKey)));
        }
    }

    /** Tells the listeners an item is about to be clicked; false when one cancels it. */
    protected boolean beforeItemClick(List<? extends ItemClickListener> told, String itemKey, String operationKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
        for (ItemClickListener l : told) {
            l.beforeItemClick(before);
            if (before.isCancel()) {
                return false;
            }
        }
        return true;
    }

    public void setVisible(String text, boolean visible) {
        view.setVisible(visible, key);
    }
}

// Stands in for the platform's Tab: a tab container, and the tab page chosen in it.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        addListener(TabSelectListener.class, listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** A person chooses a tab page. */
    public void fireTabSelect(String tabKey) {
        currentTab = tabKey;
        for (TabSelectListener l : listeners(TabSelectListener.class)) {
            l.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}

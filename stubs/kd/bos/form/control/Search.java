// Stands in for the platform's Search: a search box.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) {
        addListener(SearchEnterListener.class, listener);
    }

    /** A person types a text and presses enter. */
    public void fireEnter(String text) {
        for (SearchEnterListener l : listeners(SearchEnterListener.class)) {
            l.search(new SearchEnterEvent(this, text));
        }
    }
}

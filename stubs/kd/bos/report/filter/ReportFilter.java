// Stands in for the platform's ReportFilter: a report's filter panel, with its search button.
package kd.bos.report.filter;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.report.events.SearchEvent;

public class ReportFilter extends Control {
    public void addSearchListener(SearchListener listener) {
        addListener(SearchListener.class, listener);
    }

    public void setCollapse(boolean collapse) {
        FormView.print(key + " collapse " + collapse);
    }

    /** A person clicks the filter's search button. */
    public void fireSearch() {
        for (SearchListener l : listeners(SearchListener.class)) {
            l.search(new SearchEvent(this));
        }
    }
}

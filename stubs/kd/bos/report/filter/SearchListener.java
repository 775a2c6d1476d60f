// Stands in for the platform's report SearchListener.
package kd.bos.report.filter;

import kd.bos.report.events.SearchEvent;

public interface SearchListener {
    void search(SearchEvent event);
}

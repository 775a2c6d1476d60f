// Stands in for the platform's report SearchEvent: a person asks the report filter to search.
package kd.bos.report.events;

import java.util.EventObject;

public class SearchEvent extends EventObject {
    public SearchEvent(Object source) {
        super(source);
    }
}

// Stands in for the platform's FilterContainerSearchClickArgs: a person searched with the filter container.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.events.SearchClickEvent;

/**
 * Pairs the filter parameter with the search click event holding chosen main organisation ids.
 */
public class FilterContainerSearchClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final FilterParameter filterParameter;
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(Object source, FilterParameter filterParameter, SearchClickEvent searchClickEvent) {
        super(source);
        this.filterParameter = filterParameter;
        this.searchClickEvent = searchClickEvent;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }
}

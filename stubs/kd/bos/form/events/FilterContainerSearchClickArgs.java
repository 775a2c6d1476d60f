// Stands in for the platform's FilterContainerSearchClickArgs: a search of the filter panel, with the filters it makes.
package kd.bos.form.events;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.events.SearchClickEvent;

public class FilterContainerSearchClickArgs {
    private final FilterParameter filterParameter;
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(FilterParameter filterParameter, SearchClickEvent searchClickEvent) {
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

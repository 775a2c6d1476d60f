// Stands in for the platform's FilterContainerSearchClickArgs: a person searched with the filter container.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

public class FilterContainerSearchClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(Object source, List<Long> selectMainOrgIds) {
        super(source);
        this.searchClickEvent = new SearchClickEvent(source, selectMainOrgIds);
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    /** The search: the main organisations chosen. */
    public static class SearchClickEvent extends EventObject {
        private static final long serialVersionUID = 1L;
        private final List<Long> selectMainOrgIds;

        SearchClickEvent(Object source, List<Long> selectMainOrgIds) {
            super(source);
            this.selectMainOrgIds = selectMainOrgIds;
        }

        public List<Long> getSelectMainOrgIds() {
            return selectMainOrgIds;
        }
    }
}

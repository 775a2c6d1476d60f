// Stands in for the platform's SearchClickEvent: a filter panel search, with the main organisations chosen.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

public class SearchClickEvent extends EventObject {
    private final List<Long> selectMainOrgIds;

    public SearchClickEvent(Object source, List<Long> selectMainOrgIds) {
        super(source);
        this.selectMainOrgIds = selectMainOrgIds;
    }

    public List<Long> getSelectMainOrgIds() {
        return selectMainOrgIds;
    }
}

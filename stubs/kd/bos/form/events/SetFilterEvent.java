// Stands in for the platform's SetFilterEvent: the filters a list is about to read its rows with.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final QFilter mainOrgQFilter;
    private List<QFilter> qFilters;

    public SetFilterEvent(Object source, List<QFilter> qFilters) {
        this(source, null, qFilters);
    }

    public SetFilterEvent(Object source, QFilter mainOrgQFilter, List<QFilter> qFilters) {
        super(source);
        this.mainOrgQFilter = mainOrgQFilter;
        this.qFilters = qFilters;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}

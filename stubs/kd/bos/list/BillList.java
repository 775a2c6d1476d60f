// Stands in for the platform's BillList: the list control, listing its entity's rows and the rows a person chose.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private String entityId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private List<Long> mainOrgIds = new ArrayList<>();
    private final List<QFilter> commonFilters = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(HyperLinkClickListener.class, listener);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The focused row of those ticked, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRowPkId == null ? null : new ListSelectedRow(focusRowPkId);
    }

    /** A person ticks these rows. */
    public void select(Object... pks) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        focusRowPkId = pks.length == 0 ? null : pks[pks.length - 1];
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
    }

    public List<Long> getMainOrgIds() {
        return mainOrgIds;
    }

    /** A person sets the filter container (main organisations, field values) and searches. */
    public void search(List<Long> orgIds, Map<String, Object> values) {
        mainOrgIds = orgIds;
        commonFilters.clear();
        values.forEach((k, v) -> commonFilters.add(new QFilter(k, "=", v)));
        FilterParameter parameter = new FilterParameter();
        parameter.setQFilters(new ArrayList<>(commonFilters));
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, parameter, new SearchClickEvent(this, orgIds));
        ((FormView) view).fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerSearchClick(args);
            }
        });
    }

    /** The rows the list shows: the plugins set the filters and may give their own data provider. */
    public List<DynamicObject> rows() {
        String mainOrg = ((FormView) view).getMeta().get("mainorg");
        QFilter mainOrgFilter = mainOrg == null || mainOrgIds.isEmpty() ? null : new QFilter(mainOrg, "in", mainOrgIds);
        SetFilterEvent filter = new SetFilterEvent(this, mainOrgFilter, new ArrayList<>(commonFilters));
        BeforeCreateListDataProviderArgs create = new BeforeCreateListDataProviderArgs(this);
        ((FormView) view).fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(filter);
                ((AbstractListPlugin) p).beforeCreateListDataProvider(create);
            }
        });
        ListDataProvider provider = create.getListDataProvider() != null ? create.getListDataProvider() : new ListDataProvider();
        List<QFilter> filters = new ArrayList<>(filter.getQFilters());
        if (mainOrgFilter != null) {
            filters.add(mainOrgFilter);
        }
        provider.setEntityId(entityId);
        provider.setQFilters(filters);
        return provider.getData(0, Integer.MAX_VALUE);
    }

    public void refresh() {
        kd.bos.mvc.form.FormView.print("refresh " + key);
    }
}

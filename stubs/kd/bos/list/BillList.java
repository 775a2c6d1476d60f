// Stands in for the platform's BillList: the list control, listing its entity's rows and the rows a person chose.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.CreateListDataProviderListener;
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
    private final List<QFilter> fastFilters = new ArrayList<>();
    private static final int PAGE_SIZE = 10000;
    private List<DynamicObject> current;
    private int[] pendingSelect;
    private boolean loading;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(HyperLinkClickListener.class, listener);
    }

    public void addSetFilterListener(SetFilterListener listener) {
        addListener(SetFilterListener.class, listener);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        addListener(CreateListDataProviderListener.class, listener);
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public DynamicObjectType getEntityType() {
        return new DynamicObjectType(entityId);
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

    /** A person clicks a row: it gets the focus. */
    public void focus(Object pk) {
        focusRowPkId = pk;
    }

    /** Ticks the rows at these places of the list; while the list loads, of the rows it is loading. */
    public void selectRows(int[] indexes) {
        pendingSelect = indexes;
        if (!loading) {
            applySelect();
        }
    }

    private void applySelect() {
        List<DynamicObject> rows = current != null ? current : rows();
        selectedRows = new ListSelectedRowCollection();
        for (int i : pendingSelect) {
            selectedRows.add(new ListSelectedRow(rows.get(i).getPkValue()));
        }
        pendingSelect = null;
        if (!selectedRows.isEmpty()) {
            FormView.print("select " + key + ": " + selectedRows);
        }
    }

    /** The rows the list now shows, as the platform hands them to plugins. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (DynamicObject row : current != null ? current : rows()) {
            all.add(new ListSelectedRow(row.getPkValue()));
        }
        return all;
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
        initFilterContainer();
    }

    /** A person types texts in the list's quick search on these fields: the list reads its rows again with them as a filter "1" ftlike "fields#texts". */
    public void fastSearch(String fields, List<String> texts) {
        fastFilters.clear();
        fastFilters.add(new QFilter("1", "ftlike", fields + "#" + String.join("\b", texts)));
        current = null;
    }

    /** The filter container is set up: its common columns (the form's filtercolumns) and the main organisations chosen in it. */
    public void initFilterContainer() {
        FormView form = (FormView) view;
        String names = form.getMeta().get("filtercolumns");
        if (names == null) {
            return;
        }
        kd.bos.entity.filter.ControlFilters filters = new kd.bos.entity.filter.ControlFilters();
        if (form.getMeta().get("mainorg") != null && !mainOrgIds.isEmpty()) {
            filters.setFilter(form.getMeta().get("mainorg") + ".id", new ArrayList<>(mainOrgIds));
        }
        List<kd.bos.filter.FilterColumn> columns = new ArrayList<>();
        for (String name : names.split(",")) {
            columns.add(new kd.bos.filter.CommonFilterColumn(name.trim(), filters));
        }
        kd.bos.form.events.FilterContainerInitArgs args = new kd.bos.form.events.FilterContainerInitArgs(this, columns);
        form.fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerInit(args);
            }
        });
    }

    /** A person opens a filter column's picker ({@code modelid.name}): the plugins may narrow it; it prints the rows it offers. */
    public void fireFilterF7(String fieldName) {
        kd.bos.form.field.events.BeforeFilterF7SelectEvent e = new kd.bos.form.field.events.BeforeFilterF7SelectEvent(this, fieldName);
        ((FormView) view).fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerBeforeF7Select(e);
            }
        });
        List<QFilter> filters = new ArrayList<>(e.getQfilters());
        filters.addAll(e.getCustomQFilters());
        String entity = getEntityType().refOf(fieldName.substring(0, fieldName.indexOf('.')));
        for (DynamicObject obj : kd.bos.orm.OrmStore.load(entity, filters.toArray(new QFilter[0]), null)) {
            FormView.print("f7 row: " + obj.getPkValue() + " " + obj.get("number") + " " + obj.get("name"));
        }
    }

    /** The rows the list shows now, loading them if it has not yet. */
    public List<DynamicObject> shownRows() {
        return current != null ? current : rows();
    }

    /** The rows the list shows: the plugins set the filters and may supply the data provider, which loads the first page. */
    public List<DynamicObject> rows() {
        String mainOrg = ((FormView) view).getMeta().get("mainorg");
        QFilter mainOrgFilter = mainOrg == null || mainOrgIds.isEmpty() ? null : new QFilter(mainOrg, "in", mainOrgIds);
        SetFilterEvent filterEvent = new SetFilterEvent(this, mainOrgFilter, new ArrayList<>(commonFilters));
        filterEvent.getQFilters().addAll(fastFilters);
        List<SetFilterListener> told = listeners(SetFilterListener.class);
        told.forEach(l -> l.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (IFormPlugin plugin : ((FormView) view).plugins()) {
            if (plugin instanceof AbstractListPlugin && !told.contains(plugin)) {
                ((AbstractListPlugin) plugin).setFilter(filterEvent);
            }
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListDataProvider(args);
            }
        }
        listeners(CreateListDataProviderListener.class).forEach(l -> l.createListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        if (mainOrgFilter != null) {
            filters.add(mainOrgFilter);
        }
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) view.getFormShowParameter()).getListFilterParameter().getQFilters());
        }
        provider.setEntityName(entityId);
        provider.setQFilters(filters);
        loading = true;
        try {
            current = provider.getData(0, PAGE_SIZE);
        } finally {
            loading = false;
        }
        if (pendingSelect != null) {
            applySelect();
        }
        return current;
    }

    /** Reloads the rows: the plugins set the filters again. */
    public void refreshData() {
        current = null;
        kd.bos.mvc.form.FormView.print("refresh data " + key);
    }

    /** The list shows its entity's fields as columns; the plugins may change them first. */
    public void createListColumns() {
        List<kd.bos.list.IListColumn> columns = new ArrayList<>();
        getEntityType().getProperties().forEach(p -> columns.add(new ListColumn(p.getName())));
        kd.bos.form.events.BeforeCreateListColumnsArgs args = new kd.bos.form.events.BeforeCreateListColumnsArgs(this, columns);
        ((FormView) view).fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforeCreateListColumns(args);
            }
        });
        List<String> keys = new ArrayList<>();
        args.getListColumns().forEach(c -> keys.add(c.getListFieldKey()));
        FormView.print("columns " + key + ": " + String.join(",", keys));
    }

    public void refresh() {
        kd.bos.mvc.form.FormView.print("refresh " + key);
    }
}

// Stands in for the platform's BillList: the list control, listing its entity's rows and the rows a person chose.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;

public class BillList extends Control {
    private String entityId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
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

    public ListSelectedRowCollection getCurrentSelectedRowInfo() {
        return selectedRows;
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

    /** The rows the list shows now, loading them if it has not yet. */
    public List<DynamicObject> shownRows() {
        return current != null ? current : rows();
    }

    /** The rows the list shows: the plugins set the filters and may supply the data provider, which loads the first page. */
    public List<DynamicObject> rows() {
        SetFilterEvent filterEvent = new SetFilterEvent(this, new ArrayList<>());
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
        provider.setEntityName(entityId);
        provider.setQFilters(filterEvent.getQFilters());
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

    public void refresh() {
        kd.bos.mvc.form.FormView.print("refresh " + key);
    }
}

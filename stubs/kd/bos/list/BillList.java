// Stands in for the platform's BillList: the list control, listing its entity's rows and the rows a person chose.
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.OrmStore;

public class BillList extends Control {
    private String entityId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;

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

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
    }

    /** The rows the list shows. */
    public List<DynamicObject> rows() {
        return OrmStore.load(entityId, null, "id");
    }

    public void refresh() {
        kd.bos.mvc.form.FormView.print("refresh " + key);
    }
}

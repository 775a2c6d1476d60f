// Stands in for the platform's EntryGrid: the grid of an entry's rows, with the rows a person chose and the focused one.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private int focusRow = -1;

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(HyperLinkClickListener.class, listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        addListener(RowClickEventListener.class, listener);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        addListener(EntryGridBindDataListener.class, listener);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Chooses these rows and focuses one of them; the runner's "select" is a person doing the same. */
    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows.clone();
        this.focusRow = focusRow;
        FormView.print("grid " + key + ": selected rows " + Arrays.toString(rows) + ", focus " + focusRow);
    }

    public EntryState getEntryState() {
        return new EntryState(focusRow, selectRows.clone());
    }

    public void setPageIndex(int pageIndex) {
        // This stub only prints the page number, while the platform's grid turns to that page.
        FormView.print("grid " + key + ": page " + pageIndex);
    }

    /** The grid's columns: the entry's fields the form declares, in its order, then those the schema declares and its rows hold, but the row number. */
    public List<FieldEdit> getFieldEdits() {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(key);
        Set<String> fields = new LinkedHashSet<>(((FormView) view).getMeta().entryFields(key));
        for (IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
            fields.add(p.getName().toLowerCase());
        }
        for (DynamicObject row : rows) {
            fields.addAll(row.values().keySet());
        }
        fields.remove("seq");
        List<FieldEdit> edits = new ArrayList<>();
        for (String field : fields) {
            FieldEdit edit = new FieldEdit();
            edit.setKey(field);
            edit.setView(view);
            edits.add(edit);
        }
        return edits;
    }

    /** A person clicks a row: it becomes the focused, chosen and current one. */
    public void fireRowClick(int row) {
        focusRow = row;
        selectRows = new int[] {row};
        view.getModel().setEntryCurrentRowIndex(key, row);
        for (RowClickEventListener l : listeners(RowClickEventListener.class)) {
            l.entryRowClick(new RowClickEvent(this, row));
        }
    }

    /** A person clicks a row's hyperlink cell. */
    public void fireHyperLinkClick(String field, int row) {
        for (HyperLinkClickListener l : listeners(HyperLinkClickListener.class)) {
            l.hyperLinkClick(new HyperLinkClickEvent(this, field, row));
        }
    }

    /** The grid shows its rows. */
    public void fireBindData() {
        for (EntryGridBindDataListener l : listeners(EntryGridBindDataListener.class)) {
            l.entryGridBindData(new EntryGridBindDataEvent(this));
        }
    }

    /** What the grid holds of a person's choice. */
    public static class EntryState {
        private final int focusRow;
        private final int[] selectedRows;

        EntryState(int focusRow, int[] selectedRows) {
            this.focusRow = focusRow;
            this.selectedRows = selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}

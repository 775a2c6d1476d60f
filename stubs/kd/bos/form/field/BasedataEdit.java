// Stands in for the platform's BasedataEdit: a basedata field, whose picker (F7) lists the referred entity's rows.
package kd.bos.form.field;

import java.util.ArrayList;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.OrmStore;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private List<QFilter> qFilters = new ArrayList<>();
    private IDataModel model;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        addListener(BeforeF7SelectListener.class, listener);
    }

    public void addBasedataFuzzySearchListener(kd.bos.form.field.events.BasedataFuzzySearchListener listener) {
        addListener(kd.bos.form.field.events.BasedataFuzzySearchListener.class, listener);
    }

    /** The model whose field this editor edits; the view's model unless set. */
    public void setModel(IDataModel model) {
        this.model = model;
    }

    /**
     * A person opens the picker: the listeners may narrow or cancel it; else the platform lists the referred
     * entity's rows, and the row chosen (the runner's "return") becomes the field's value.
     */
    public void fireF7(String entity, int row) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(entity);
        list.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, new FormDataModel.Property(key), row, list);
        for (BeforeF7SelectListener l : listeners(BeforeF7SelectListener.class)) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return;
        }
        FormShowParameter p = e.getFormShowParameter();
        p.setCloseCallBack(new CloseCallBack(new F7Callback(model != null ? model : view.getModel(), key, row), "f7"));
        view.showForm(p);
        if (p == list) {
            List<QFilter> filters = new ArrayList<>(qFilters);
            filters.addAll(list.getListFilterParameter().getQFilters());
            filters.addAll(e.getCustomQFilters());
            for (DynamicObject obj : OrmStore.load(entity, filters.toArray(new QFilter[0]), list.getListFilterParameter().getOrderBy())) {
                // The stub only prints the rows the picker would list; the platform shows them in
                // a list form for a person to choose from.
                FormView.print("f7 row: " + obj.getPkValue() + " " + obj.get("number") + " " + obj.get("name"));
            }
        }
    }

    /** A person types text in the field: the platform finds the referred entity's rows whose number or name holds it, the listeners may rewrite them. */
    public void fireFuzzySearch(String entity, String text) {
        List<QFilter> filters = new ArrayList<>(qFilters);
        filters.add(QFilter.like("number", "%" + text + "%").or(QFilter.like("name", "%" + text + "%")));
        List<java.util.Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : OrmStore.load(entity, filters.toArray(new QFilter[0]), "number")) {
            java.util.Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("id", obj.getPkValue());
            row.put("number", obj.get("number"));
            row.put("name", obj.get("name"));
            rows.add(row);
        }
        kd.bos.form.field.events.BasedataFuzzySearchEvent e = new kd.bos.form.field.events.BasedataFuzzySearchEvent(this, rows);
        listeners(kd.bos.form.field.events.BasedataFuzzySearchListener.class).forEach(l -> l.handleData(e));
        for (java.util.Map<String, Object> row : rows) {
            // The stub only prints the found rows; the platform shows them as the field's
            // drop-down suggestions.
            FormView.print("fuzzy row: " + row.get("id") + " " + row.get("number") + " " + row.get("name"));
        }
    }

    /** Sets the field to the row chosen in the picker. */
    static final class F7Callback implements IFormPlugin {
        private final transient IDataModel model;
        private final String field;
        private final int row;

        F7Callback(IDataModel model, String field, int row) {
            this.model = model;
            this.field = field;
            this.row = row;
        }

        @Override
        public void setView(IFormView view) {
        }

        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            Object data = e.getReturnData();
            if (data instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection rows = (ListSelectedRowCollection) data;
                Object value = rows.size() == 1 ? rows.get(0).getPrimaryKeyValue() : rows.getPrimaryKeyValues();
                if (row < 0) {
                    model.setValue(field, value);
                } else {
                    model.setValue(field, value, row);
                }
            }
        }
    }

    /** The field's own filters, as a new list: what a plugin adds to it for one opening does not stay. */
    public List<QFilter> getQFilters() {
        return new ArrayList<>(qFilters);
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setQFilter(QFilter qFilter) {
        qFilters = new ArrayList<>();
        qFilters.add(qFilter);
    }
}

// Stands in for the platform's FormDataModel: field values and entry rows of an open form, held in one DynamicObject.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormDataModel implements IDataModel {
    private final FormView view;
    private final FormMeta meta;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int init;
    private boolean changed;
    private final java.util.List<IDataModelChangeListener> listeners = new java.util.ArrayList<>();

    public FormDataModel(FormView view, FormMeta meta, String entity) {
        this.view = view;
        this.meta = meta;
        this.data = new DynamicObject(new DynamicObjectType(entity, meta.valueTypes(), null));
        meta.headerDefaults().forEach(data::set);
    }

    void setData(DynamicObject data) {
        this.data = data;
        for (Map.Entry<String, Object> e : data.values().entrySet()) {
            if (e.getValue() instanceof String && "mullangtext".equals(meta.get(e.getKey()))) {
                e.setValue(new OrmLocaleValue((String) e.getValue()));
            }
        }
    }

    /** The entry that holds a field, or null for a header field. */
    public String entryOf(String key) {
        return entryOf(key, false);
    }

    /** The entry that holds a field; a field found nowhere is a header field, or, given a row, a field of the first entry with rows. */
    private String entryOf(String key, boolean rowGiven) {
        String entry = meta.entryOf(key);
        if (entry != null || data.containsProperty(key) || meta.get(key) != null) {
            return entry;
        }
        String first = null;
        for (Map.Entry<String, Object> e : data.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) e.getValue();
                if (!rows.isEmpty() && rows.get(0).values().containsKey(key.toLowerCase())) {
                    return e.getKey();
                }
                first = first == null && !rows.isEmpty() ? e.getKey() : first;
            }
        }
        return rowGiven ? first : null;
    }

    private Object convert(String key, Object value) {
        if (value instanceof CharSequence && !(value instanceof String)) {
            value = value.toString();
        }
        String mulRef = meta.mulBasedata(key);
        if (mulRef != null && !(value instanceof MulBasedataDynamicObjectCollection)) {
            DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(new DynamicObjectType(null), null, null);
            Iterable<?> ids = value == null ? java.util.Collections.emptyList()
                    : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                    : value instanceof Iterable ? (Iterable<?>) value : java.util.Collections.singletonList(value);
            for (Object id : ids) {
                id = value instanceof DynamicObjectCollection ? ((DynamicObject) id).get("fbasedataid") : id;
                rows.addNew().set("fbasedataid", id instanceof DynamicObject ? id : DynamicObject.ref(mulRef, Long.valueOf(id.toString())));
            }
            return rows;
        }
        String kind = meta.kind(key);
        if (("text".equals(kind) || "combo".equals(kind)) && value != null && !(value instanceof String)) {
            value = value.toString();
        }
        if ("mullangtext".equals(meta.get(key)) && value instanceof String) {
            value = new OrmLocaleValue((String) value);
        }
        String ref = meta.basedata(key);
        if (ref != null && value != null && !(value instanceof DynamicObject)) {
            String id = value.toString();
            value = id.isEmpty() || "0".equals(id) ? null : DynamicObject.ref(ref, Long.valueOf(id));
        }
        return value;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = row < 0 ? null : entryOf(key, true);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, row);
        Object old = target.get(key);
        Object v = convert(key, value);
        target.set(key, v);
        if (init == 0 && !Objects.equals(String.valueOf(old), String.valueOf(v))) {
            changed = true;
            PropertyChangedArgs args = new PropertyChangedArgs(new Property(key), new ChangeData[] {new ChangeData(row, target, old, v)});
            java.util.List<Object> told = new java.util.ArrayList<>(view.plugins());
            listeners.stream().filter(l -> !told.contains(l)).forEach(told::add);
            for (Object plugin : told) {
                if (plugin instanceof IDataModelChangeListener) {
                    ((IDataModelChangeListener) plugin).propertyChanged(args);
                }
            }
        }
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry == null && data.get(key) == null && meta.mulBasedata(key) != null) {
            // a multi-basedata field always holds a collection, empty until chosen
            data.set(key, convert(key, null));
        }
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        if (entry == null || row < 0) {
            return data.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return data.containsProperty(key) || meta.get(key) != null || meta.entryOf(key) != null ? new Property(key) : null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey.toLowerCase(), getEntryRowCount(entryKey) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey.toLowerCase(), row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObject row = getEntryEntity(entryKey).addNew();
        row.set("seq", getEntryRowCount(entryKey));
        meta.defaults(entryKey).forEach(row::set);
        int index = getEntryRowCount(entryKey) - 1;
        if (init == 0) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs(new RowDataEntity[] {new RowDataEntity(index)});
            // Only the view's plugins get afterAddRow here, and listeners added through
            // addDataModelChangeListener do not, whereas the platform tells every registered
            // change listener of the new row.
            for (Object plugin : view.plugins()) {
                if (plugin instanceof IDataModelChangeListener) {
                    ((IDataModelChangeListener) plugin).afterAddRow(args);
                }
            }
        }
        return index;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey.toLowerCase());
    }

    /**
     * Plugins get no event when a row is deleted here, unlike the platform, which raises
     * beforeDeleteRow and afterDeleteRow to the model's change listeners.
     */
    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.remove(row);
        for (int i = row; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    /**
     * The body is empty here, so nothing is written back, whereas the platform stores the model's
     * state in its cache.
     */
    @Override
    public void updateCache() {
    }

    /** Plugins of the view are told of changes already; other listeners are told after them. */
    @Override
    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    public static final class Property implements IDataEntityProperty {
        private final String name;

        public Property(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}

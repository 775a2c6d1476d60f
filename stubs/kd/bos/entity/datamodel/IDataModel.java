// Stands in for the platform's IDataModel: the field values and entry rows of an open form.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.OrmStore;

public interface IDataModel {
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    Object getValue(String key);

    /** The form's field of this key, or null when the form has none. */
    kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String key);

    Object getValue(String key, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryRowCount(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryRows(String entryKey, int[] rows);

    void beginInit();

    void endInit();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    default DynamicObjectType getDataEntityType() {
        return getDataEntity().getDataEntityType();
    }

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    void updateCache();

    /** The stored records of an entity with these ids, by id; ids not found are left out. */
    default Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] ids) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (Object id : ids) {
            DynamicObject obj = OrmStore.loadOne(type.getName(), id);
            if (obj != null) {
                map.put(id, obj);
            }
        }
        return map;
    }

    void addDataModelChangeListener(kd.bos.entity.datamodel.events.IDataModelChangeListener listener);
}

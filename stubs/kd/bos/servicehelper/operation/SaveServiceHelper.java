// Stands in for the platform's SaveServiceHelper: writes records back to their tables.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.OrmStore;

public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Saves the records and returns them, each with its id. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            OrmStore.save(object);
        }
        return objects.clone();
    }

    public static Object[] save(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object[] objects) {
        DynamicObject[] array = new DynamicObject[objects.length];
        System.arraycopy(objects, 0, array, 0, objects.length);
        return save(array);
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }

    public static void update(DynamicObject object) {
        save(new DynamicObject[] {object});
    }
}

// Stands in for the platform's DeleteServiceHelper: deletes the records that match.
package kd.bos.servicehelper.operation;

import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    public static int delete(String entity, QFilter[] filters) {
        return OrmStore.delete(entity, filters);
    }

    public static void delete(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object[] pks) {
        OrmStore.delete(type.getName(), new QFilter("id", "in", pks).toArray());
    }
}

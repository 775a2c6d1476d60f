// Stands in for the platform's QueryServiceHelper: flat queries over the stored entities.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return OrmStore.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return OrmStore.query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return OrmStore.query(entity, selectFields, filters, orderBy, top);
    }

    /**
     * The algoKey argument is ignored here, and the call is the same as the four-argument query
     * without a row limit.
     */
    public static DynamicObjectCollection query(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return OrmStore.query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = OrmStore.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !OrmStore.query(entity, "id", filters, null, 1).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return OrmStore.loadOne(entity, pk) != null;
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : OrmStore.query(entity, "id", filters, orderBy, top)) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    /**
     * All matching rows are read into memory before the DataSet is returned, and the algoKey is
     * ignored.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<java.util.Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : OrmStore.query(entity, selectFields, filters, orderBy, -1)) {
            rows.add(row.values());
        }
        return new DataSet(rows);
    }
}

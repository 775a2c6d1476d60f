// Stands in for the platform's code rules: a bill's number is the entity's name and a running number kept per entity in t_bos_coderule.
package kd.bos.servicehelper.coderule;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    /**
     * This stub ignores dataObject and orgId, which the platform's configured code rules can use.
     */
    public static synchronized String getNumber(String entity, DynamicObject dataObject, String orgId) {
        List<Map<String, Object>> rows = DataStore.select("select fcurrent from t_bos_coderule where fentity = ?", entity);
        long next = rows.isEmpty() ? 1 : ((Number) rows.get(0).get("fcurrent")).longValue() + 1;
        if (rows.isEmpty()) {
            DataStore.update("insert into t_bos_coderule (fentity, fcurrent) values (?, ?)", entity, next);
        } else {
            DataStore.update("update t_bos_coderule set fcurrent = ? where fentity = ?", next, entity);
        }
        return entity.toUpperCase() + "-" + String.format("%06d", next);
    }
}

// Stands in for the platform's DistributeSessionlessCache: text values by region and key, kept in the table t_bos_cache.
package kd.bos.cache;

import java.util.List;
import java.util.Map;

import kd.bos.db.DataStore;

public class DistributeSessionlessCache {
    private final String region;

    public DistributeSessionlessCache(String region) {
        this.region = region;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // Each read and write here queries the database table, where the platform keeps these
        // values in a shared in-memory cache.
        List<Map<String, Object>> rows = DataStore.select("select fvalue from t_bos_cache where fregion = ? and fkey = ?", region, key);
        return rows.isEmpty() ? null : (T) rows.get(0).get("fvalue");
    }

    public void put(String key, String value) {
        remove(key);
        DataStore.update("insert into t_bos_cache (fregion, fkey, fvalue) values (?, ?, ?)", region, key, value);
    }

    public void remove(String key) {
        DataStore.update("delete from t_bos_cache where fregion = ? and fkey = ?", region, key);
    }
}

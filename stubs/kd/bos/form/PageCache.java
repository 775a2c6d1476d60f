// Stands in for the platform's page cache: a map per page.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new HashMap<>();

    public PageCache() {
    }

    /**
     * pageId is ignored here, so each instance starts empty, unlike the platform's cache, which is
     * shared per page.
     */
    public PageCache(String pageId) {
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void put(Map<String, String> map) {
        map.forEach(this::put);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Map<String, String> getAll() {
        return new HashMap<>(values);
    }

    public String getBigObject(String key) {
        return get(key);
    }

    public void putBigObject(String key, String value) {
        put(key, value);
    }
}

package kd.epm.eb.common.utils.base;

import com.fasterxml.jackson.core.type.TypeReference;

import kd.bos.form.IPageCache;

/**
 * 页面缓存工具类：对象以 JSON 存取
 */
public class CacheUtils {

    public static void put(IPageCache pageCache, String key, Object value) {
        pageCache.put(key, JsonUtils.getJsonString(value));
    }

    /**
     * 读出缓存并按类型还原；无缓存时为 null
     */
    public static <T> T get(IPageCache pageCache, String key, TypeReference<T> type) {
        String json = pageCache.get(key);
        return json == null || json.isEmpty() ? null : JsonUtils.readValue(json, type);
    }
}

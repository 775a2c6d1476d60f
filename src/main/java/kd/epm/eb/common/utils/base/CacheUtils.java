/*
 * Stores page cache values as JSON and reads them back into a typed target through JsonUtils.
 */
package kd.epm.eb.common.utils.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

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
     * 读出缓存并按类型还原；无缓存时集合类型为空集合，其他为 null
     */
    public static <T> T get(IPageCache pageCache, String key, TypeReference<T> type) {
        String json = pageCache.get(key);
        if (json == null || json.isEmpty()) {
            // For a generic type such as List<String>, the raw class List is taken, so the
            // collection test also works on parameterized types.
            Type t = type.getType() instanceof ParameterizedType ? ((ParameterizedType) type.getType()).getRawType() : type.getType();
            // A missing entry for a collection type comes back as an empty collection parsed from
            // "[]", so callers need no null check. A Map or a plain bean gives null.
            return t instanceof Class && Collection.class.isAssignableFrom((Class<?>) t) ? JsonUtils.readValue("[]", type) : null;
        }
        return JsonUtils.readValue(json, type);
    }
}

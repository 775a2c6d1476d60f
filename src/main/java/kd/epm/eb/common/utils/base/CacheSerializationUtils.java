/*
 * Stores and reads page cache entries as Base64 Java serialization through ObjectSerialUtil, so
 * values must be Serializable.
 */
package kd.epm.eb.common.utils.base;

import kd.bos.form.IPageCache;
import kd.epm.eb.common.utils.ObjectSerialUtil;

/**
 * 页面缓存工具类：对象以 Java 序列化（Base64）存取
 */
public class CacheSerializationUtils {

    public static void put(IPageCache pageCache, String key, Object value) {
        pageCache.put(key, ObjectSerialUtil.toByteSerialized(value));
    }

    /**
     * 读出缓存并反序列化；无缓存时为 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(IPageCache pageCache, String key) {
        // The cast is unchecked, so a mismatched T fails only where the caller uses the result.
        return (T) ObjectSerialUtil.deSerializedBytes(pageCache.get(key));
    }
}

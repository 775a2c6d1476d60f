/*
 * Normalizes loosely typed ids (entities, numbers, text) to a long where zero stands for no id,
 * and tests ids against that convention.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * ID 工具类
 */
public class IDUtils {

    /**
     * An entity is first unwrapped to its primary key, so a numeric key takes the Number branch.
     * For example " 42" becomes 42, while null, blank text or the text "null" become 0.
     * Non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    public static Long toLong(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id == null || id.toString().trim().isEmpty() || "null".equals(id.toString())) {
            return 0L;
        }
        return Long.valueOf(id.toString().trim());
    }

    public static String toString(Object id) {
        return String.valueOf(toLong(id));
    }

    /**
     * Null and 0 both count as no id, which matches the 0 that toLong returns for empty input.
     */
    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }

    public static boolean isEmptyLong(Long id) {
        return isNull(id);
    }

    public static boolean isNotEmptyLong(Long id) {
        return !isNull(id);
    }
}

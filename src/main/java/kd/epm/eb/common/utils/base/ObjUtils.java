/*
 * Lenient conversions for ids, plus a builder for argument arrays.
 */
package kd.epm.eb.common.utils.base;

/**
 * 对象工具类
 */
public class ObjUtils {

    /**
     * 转为 Long；空值或空白文本为 null
     */
    public static Long getLong(Object value) {
        // Unlike IDUtils.toLong, empty input gives null instead of 0, and entities are not
        // unwrapped. Non-numeric text throws NumberFormatException.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return Long.valueOf(value.toString().trim());
    }

    public static boolean notNullOrZero(Long value) {
        return value != null && value != 0L;
    }

    public static Object[] getObjectArray(Object... values) {
        // Varargs packs the arguments into an array, so this builds a parameter array inline.
        return values;
    }
}

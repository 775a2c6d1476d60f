/*
 * Converts loosely typed values to String, Long and boolean, returning a default or null instead
 * of failing when the input is null or blank.
 */
package kd.epm.eb.common.utils.convert;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 类型转换工具类：无法转换时取默认值
 */
public class Convert {

    public static String toStr(Object value) {
        return toStr(value, null);
    }

    public static String toStr(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * 转为 Long；空值或空白文本为 null
     */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            // Fractional numbers are truncated, so 12.9 gives 12.
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        // Text is trimmed first, so " 42 " gives 42. Text that is not a whole number, such as
        // "12.5", throws NumberFormatException.
        return Long.valueOf(value.toString().trim());
    }

    public static boolean toBool(Object value) {
        return toBool(value, false);
    }

    /**
     * 转为布尔：Boolean 原值，数字非 0 为真，文本 true/yes/on/y/t/1 为真、false/no/off/n/f/0 为假，其余取默认值
     */
    public static boolean toBool(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // The number is converted to int before the test, so 0.5 becomes 0 and gives false.
            return ((Number) value).intValue() != 0;
        }
        // Text is trimmed before matching. Unrecognised text makes BooleanUtils return null, which
        // falls back to the default below.
        Boolean result = value == null ? null : BooleanUtils.toBooleanObject(value.toString().trim());
        return result == null ? defaultValue : result;
    }
}

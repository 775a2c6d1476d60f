/*
 * Converts loosely typed values to Long.
 */
package kd.epm.eb.common.utils;

/**
 * 类型转换工具类
 */
public class ConvertUtils {

    /**
     * 转为 Long；空值或空白文本为 0L
     */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // null, "" and "   " all give 0L.
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        // Surrounding spaces are trimmed (" 12 " gives 12); text that is not an integer throws
        // NumberFormatException. A Double such as 12.7 took the branch above and became 12.
        return Long.valueOf(value.toString().trim());
    }
}

/*
 * String checks that accept null, plus equality and joining.
 */
package kd.epm.eb.common.utils;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Unlike isEmpty, text that is only whitespace also counts as blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String str1, String str2) {
        // Two nulls are equal; null and any string are not.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static String join(Collection<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            // A separator is added before every item but the first, judged by buffer length. So
            // ["", "b"] gives "b", and [a, b] with "," gives "a,b".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}

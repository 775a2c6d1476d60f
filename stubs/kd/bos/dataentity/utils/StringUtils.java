// Stands in for the platform's StringUtils: empty checks, comparison and joining of texts.
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static String join(Object[] array) {
        StringBuilder sb = new StringBuilder();
        for (Object o : array) {
            if (o != null) {
                sb.append(o);
            }
        }
        return sb.toString();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

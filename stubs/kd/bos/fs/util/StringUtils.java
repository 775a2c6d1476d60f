// Stands in for the platform's file-service StringUtils.
package kd.bos.fs.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}

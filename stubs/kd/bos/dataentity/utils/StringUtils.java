// Stands in for the platform's StringUtils.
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
}

// Stands in for the platform's WfUtils.
package kd.bos.workflow.engine;

public final class WfUtils {
    private WfUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }
}

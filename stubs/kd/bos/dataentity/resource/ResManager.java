// Stands in for the platform's ResManager: the texts in the language they are written in.
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    /** Fills the placeholders %s with the arguments, when there are any. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (java.util.IllegalFormatException e) {
            return text;
        }
    }

    /** Fills the placeholders %1, %2, ... with the arguments. */
    public static String loadResFormat(String text, String resId, String project, Object... args) {
        String result = text;
        for (int i = args.length; i >= 1; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}

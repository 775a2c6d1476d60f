// Stands in for the platform's early-warning StringUtil.
package kd.bos.entity.earlywarn.kit;

import java.util.regex.Pattern;

public final class StringUtil {
    private StringUtil() {
    }

    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator));
    }
}

/*
 * String helpers: positional {} templating, joining, and a unique id prefixed with the time.
 */
package kd.epm.eb.common.utils.base;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类
 */
public class StrUtils {

    /**
     * 按顺序以参数替换模板中的 {}
     */
    public static String format(String template, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        // Each {} takes the next argument in order. Extra placeholders stay as literal {}, and
        // extra arguments are dropped; format("{} of {}", 3) gives "3 of {}".
        while (argIndex < args.length && (at = template.indexOf("{}", from)) >= 0) {
            sb.append(template, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(template.substring(from)).toString();
    }

    public static String join(String separator, Collection<?> items) {
        // The argument order is the reverse of the commons-lang join this delegates to.
        return StringUtils.join(items, separator);
    }

    /**
     * 带时间前缀的唯一标识：yyyyMMddHHmmssSSS + 去掉横线的 UUID
     */
    public static String getUuidIdWithDataString() {
        // A 17-digit local timestamp is followed by 32 hex characters, 49 characters in all.
        // Sorting these strings orders them by creation time, to the millisecond.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + UUID.randomUUID().toString().replace("-", "");
    }
}

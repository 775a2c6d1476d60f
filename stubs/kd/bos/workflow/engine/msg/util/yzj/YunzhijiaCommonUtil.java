// Stands in for the platform's YunzhijiaCommonUtil: URL-decodes a Yunzhijia link parameter.
package kd.bos.workflow.engine.msg.util.yzj;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class YunzhijiaCommonUtil {
    private YunzhijiaCommonUtil() {
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Maps the request's language text to a Lang constant.
 */
package kd.epm.eb.common.utils.base;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

/**
 * 语言工具类
 */
public class LanguageUtils {

    /**
     * 当前请求的语言；取不到或不认识时用默认语言
     */
    public static Lang getLang(Lang defaultLang) {
        String lang = RequestContext.get().getLang();
        // The match is exact and case-sensitive against the constant names. A null or unknown
        // value returns defaultLang.
        for (Lang item : Lang.values()) {
            if (item.name().equals(lang)) {
                return item;
            }
        }
        return defaultLang;
    }
}

/*
 * Checks a code against an allowed character set and returns a localized message, or an empty
 * string when the code passes.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * 编码规则校验
 */
public class NumberCheckUtils {

    /**
     * 编码只能由字母、数字、下划线、中划线和点组成；不合规时返回提示，否则返回空串
     */
    public static String checkNumberRule(String number) {
        // The pattern needs at least one character, so null and empty codes also fail. The hyphen
        // is escaped so it is matched literally.
        if (number == null || !number.matches("[A-Za-z0-9_.\\-]+")) {
            return ResManager.loadKDString("编码只能由字母、数字、下划线、中划线和点组成。", "NumberCheckUtils_0", "epm-eb-formplugin");
        }
        return "";
    }
}

package kd.epm.eb.control.utils;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * 预算控制工具类
 */
public class BgControlUtils {

    /**
     * 截断超出单元格长度的文本
     */
    public static String subCellString(String text, int maxLen) {
        return text == null || text.length() <= maxLen ? text : text.substring(0, maxLen);
    }

    /**
     * 金额格式：千分位、两位小数
     */
    public static Format getDecimalFormatByInternetSet() {
        return new DecimalFormat("#,##0.00");
    }
}

/*
 * Shared budget-control helpers for naming the record table, cutting cell text and formatting
 * amounts.
 */
package kd.epm.eb.control.utils;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * 预算控制工具
 */
public class BgControlUtils {

    /**
     * 业务模型的控制记录表：每个业务模型一张
     */
    public static String getBgControlRecordTable(Long modelId, Long busModelId) {
        // The name ends with the business model id; for example, 100 gives
        // t_eb_bgcontrolrecord_100.
        return "t_eb_bgcontrolrecord_" + busModelId;
    }


    /**
     * 截断超出单元格长度的文本
     */
    public static String subCellString(String text, int maxLen) {
        // Null or short text is returned as is; with maxLen 5, "abcdefg" becomes "abcde".
        return text == null || text.length() <= maxLen ? text : text.substring(0, maxLen);
    }

    /**
     * 金额格式：千分位、两位小数
     */
    public static Format getDecimalFormatByInternetSet() {
        // Creates a new instance per call because DecimalFormat is not thread-safe; 1234567.891
        // prints as 1,234,567.89.
        return new DecimalFormat("#,##0.00");
    }
}

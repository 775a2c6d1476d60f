/*
 * Looks up a model's metric members by code, and converts between a count of decimal places and a
 * grouped number format pattern. For counts of zero or more the two converters undo each other;
 * for example 2 gives #,##0.00, and that pattern gives 2 again.
 */
package kd.epm.eb.common.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 度量（指标）工具类
 */
public class MetricUtils {

    /**
     * 体系下这些编码的度量：id、number
     */
    public static DynamicObjectCollection getMetricsByNumber(Long modelId, Set<String> numbers) {
        QFilter filter = new QFilter("model", QCP.equals, modelId);
        filter.and("number", QCP.in, numbers);
        // Matches on the model and the in-list of codes, selects only id and number, and orders
        // the results by dseq.
        return QueryServiceHelper.query("epm_metricmembertree", "id,number", filter.toArray(), "dseq");
    }

    /**
     * 小数位数转数字格式，如 2 位为 #,##0.00；无位数时为 #,##0
     */
    public static String decimal2FormatStr(Integer decimalNum) {
        StringBuilder fm = new StringBuilder("#,##0");
        // A null, zero or negative count yields no decimal part; 3 gives #,##0.000.
        if (decimalNum != null && decimalNum > 0) {
            fm.append('.');
            for (int i = 0; i < decimalNum; i++) {
                fm.append('0');
            }
        }
        return fm.toString();
    }

    /**
     * 数字格式中的小数位数（小数点后的 0 的个数）
     */
    public static int formatStr2Decimal(String fm) {
        int dot = fm.indexOf('.');
        int count = 0;
        // Counts consecutive zeros right after the dot and stops at the first other character, so
        // #,##0.00% gives 2. Without a dot, the dot >= 0 guard ends the loop at once and 0 is
        // returned.
        for (int i = dot + 1; dot >= 0 && i < fm.length() && fm.charAt(i) == '0'; i++) {
            count++;
        }
        return count;
    }
}

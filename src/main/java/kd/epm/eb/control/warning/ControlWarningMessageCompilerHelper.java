/*
 * Builds the text of warning messages from saved warning reports: one sentence per report, with
 * names bracketed and amounts formatted.
 */
package kd.epm.eb.control.warning;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.control.utils.BgControlUtils;

/**
 * 预算控制预警消息内容
 */
public class ControlWarningMessageCompilerHelper {

    /**
     * 一张预警单的消息：组织、科目、预算数、执行数、余额、执行率
     */
    public String getSingleMessage(DynamicObject report) {
        // Uses thousands separators and two decimals; for example, 1234.5 prints as 1,234.50.
        java.text.Format amount = BgControlUtils.getDecimalFormatByInternetSet();
        // The six arguments fill %1 to %6 in order; occupation and actual are not part of the
        // text.
        return ResManager.loadResFormat("%1%2预算执行预警：预算数%3，执行数%4，余额%5，执行率%6。", "ControlWarningMessageCompilerHelper_0",
                "epm-eb-formplugin", name(report, "org"), name(report, "account"), amount.format(value(report, "budget")),
                amount.format(value(report, "execute")), amount.format(value(report, "balance")),
                new DecimalFormat("0.00%").format(value(report, "rate")));
    }

    /**
     * 多张预警单的消息：逐张一行
     */
    public String getMergeMessage(List<DynamicObject> reports) {
        List<String> lines = new ArrayList<>();
        for (DynamicObject report : reports) {
            lines.add(getSingleMessage(report));
        }
        // An empty list gives an empty string, and the lines are joined without a trailing
        // newline.
        return String.join("\n", lines);
    }

    private static String name(DynamicObject report, String key) {
        DynamicObject ref = report.getDynamicObject(key);
        // A missing reference gives "", so the sentence still reads without it.
        return ref == null ? "" : "【" + ref.getString("name") + "】";
    }

    private static BigDecimal value(DynamicObject report, String key) {
        BigDecimal v = report.getBigDecimal(key);
        // Missing amounts print as 0.00 instead of failing the format.
        return v == null ? BigDecimal.ZERO : v;
    }
}

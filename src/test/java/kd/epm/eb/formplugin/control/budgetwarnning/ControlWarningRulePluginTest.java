/*
 * Tests the warning rule bill's filter grid. The grid offers these compare types per column, and
 * the condition is saved into fcondition and loaded back into the grid with an empty baseDataIds
 * list added. On save, values, numbers and an empty condition are checked.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class ControlWarningRulePluginTest extends PluginTestCase {
    private static final String PLUGIN = "kd.epm.eb.formplugin.control.budgetwarnning.ControlWarningRulePlugin";
    /**
     * Balance condition template; %s is the compared value.
     */
    private static final String BALANCE = "{\"filterRow\":[{\"fieldName\":\"balance\",\"compareType\":\"19\",\"value\":[{\"value\":\"%s\"}]}]}";

    @Test
    public void theConditionIsStoredOnSaveAndShownAgainInTheGrid() {
        List<String> out = run("open bgc_warningrule " + PLUGIN, "show filtergridap", "set number \"R1\"", "set name \"规则\"",
            "filter filtergridap " + String.format(BALANCE, "100"), "op save",
            "sql select fnumber from t_bgc_warningrule where fcondition like '%\"balance\",\"compareType\":\"19\",\"value\":[{\"value\":\"100\"}]%'");
        // The rate column offers eight compare types, each listed as its code followed by its
        // symbol.
        assertShown(out, "filtergridap column rate.time_plan 执行率 [67=, 83!=, 21>, 36>=, 19<, 37<=, 65is null, 9is not null]");
        assertShown(out, "{fnumber=R1}");
        // Moves the saved rule to id 7 and reopens it as a bill to check that the stored condition
        // comes back into the grid.
        out = run("sql update t_bgc_warningrule set fid = 7", "bill bgc_warningrule bgc_warningrule " + PLUGIN + " 7");
        assertShown(out, "filtergridap = {\"filterRow\":[{\"fieldName\":\"balance\",\"compareType\":\"19\",\"value\":[{\"value\":\"100\"}],\"baseDataIds\":[]}]}");
    }

    @Test
    public void badValuesAndNumbersAreRefused() {
        run("open bgc_warningrule " + PLUGIN, "set number \"R1\"", "set name \"规则\"");
        // A non-numeric value for a numeric field is refused, with rows counted from 1.
        assertShown(run("filter filtergridap " + String.format(BALANCE, "abc"), "op save"), "error: 第1行余额的值只允许录入数值");
        // The error names row 2, the row with two values, and not the first row, whose value has
        // base data ids.
        assertShown(run("filter filtergridap {\"filterRow\":[{\"fieldName\":\"rate.time_plan\",\"compareType\":\"21\",\"value\":[{\"value\":\"x\"}],"
            + "\"baseDataIds\":[{\"value\":\"1\"}]},{\"fieldName\":\"actual\",\"compareType\":\"21\",\"value\":[{\"value\":\"1\"},{\"value\":\"2\"}]}]}", "op save"),
            "error: 第2行实际数录入的值不允许包含英文逗号");
        // The Chinese number check runs even when the condition is valid.
        assertShown(run("filter filtergridap " + String.format(BALANCE, "1"), "set number \"规则\"", "op save"), "tip: 编码不能输入中文");
        assertShown(run("filter filtergridap {\"filterRow\":[]}", "set number \"R1\"", "op save"), "error: 预警规则条件不能为空");
    }
}

/*
 * Tests that the warning rule list cancels modify when two rows are selected, but lets modify go
 * on for one row or through a row hyperlink.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class ControlWarningRuleListPluginTest extends PluginTestCase {
    private static final String TIP = "tip: 只能选择一条记录进行修改。";

    private List<String> openList(String... lines) {
        // Seeds two rules, opens the list, then runs the caller's commands on it.
        run("sql insert into t_bgc_warningrule (fid, fnumber, fname) values (1, 'R1', '规则一'), (2, 'R2', '规则二')",
            "list bgc_warningrulelist bgc_warningrule kd.epm.eb.formplugin.control.budgetwarnning.ControlWarningRuleListPlugin");
        return run(lines);
    }

    @Test
    public void modifyWithTwoRowsIsCancelled() {
        List<String> out = openList("select billlistap 1 2", "op modify");
        assertShown(out, TIP);
        assertShown(out, "operation modify cancelled");
    }

    @Test
    public void modifyWithOneRowOrFromAHyperlinkGoesOn() {
        assertShown(openList("select billlistap 1", "op modify", "close"), "operation modify done");
        // Runs on the list left open by the line above. Going through the hyperlink raises no tip,
        // while the later modify, with both rows still selected, does.
        List<String> out = run("select billlistap 1 2", "link billlistap 2", "close", "op modify");
        assertNotShown(out.subList(0, 4), TIP);
        assertShown(out, TIP);
    }
}

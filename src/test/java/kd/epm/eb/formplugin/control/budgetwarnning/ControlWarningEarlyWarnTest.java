/*
 * Runs the budget control early warning end to end and checks who receives what. Each test calls
 * warn, which seeds the data and runs schedule EW1 through the runner that PluginTestCase
 * provides. It then checks the runner's output lines, queries the report and message tables, or
 * opens the mobile forms as one of the receivers. Later commands in a test act on the state that
 * earlier ones left behind, for example editing the schedule row and running EW1 again.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class ControlWarningEarlyWarnTest extends PluginTestCase {
    /**
     * Prefix of each message's mobile content link; the warning report id is appended to it, which
     * is how the query in the first test pairs each message with its report row.
     */
    private static final String URL = "http://localhost:8080/ierp/integration/yzjShareOpen.do?accountId=epm&appId=bgc&mb_formId=bgc_warning_layout_mb&warningid=";
    /**
     * Balance filter with compareType 19 and value 100, wrapped in SQL single quotes because it is
     * spliced into the schedule insert as a literal. Of the seeded balances (50 for D1, 900 for
     * D2), only D1's row passes.
     */
    private static final String BALANCE_UNDER_100 = "'{\"filterRow\":[{\"fieldName\":\"balance\",\"compareType\":\"19\",\"value\":[{\"value\":\"100\"}]}]}'";
    private static final String MOB = "kd.epm.eb.formplugin.control.budgetwarnning.";
    /**
     * Opens a SQL quote and leaves it open; each use in warn appends the class suffix and the
     * closing quote.
     */
    private static final String PKG = "'kd.epm.eb.formplugin.control.budgetwarnning.ControlWarning";

    /** Two orgs' budget data; org D1 maps to both users, D2 to user 2; schedule EW1 with this condition and formula. */
    protected List<String> warn(String entity, String condition, String formula, boolean merge) {
        // entity, condition and formula are spliced in unchanged, so callers pass SQL literals
        // such as null or a quoted string; merge is rendered as true or false. The seeded rate
        // equals execute divided by budget: 950/1000 = 0.95 for D1 and 100/1000 = 0.1 for D2.
        return run("sql insert into t_bos_user (fid, fnumber, fname) values (1, 'u1', '张三'), (2, 'u2', '李四')",
            "sql insert into t_eb_model (fid, fnumber, fname) values (10, 'M1', '体系一')",
            "sql insert into t_eb_structofent (fid, fmodelid, fnumber, fname) values (201, 10, 'D1', '财务部'), (202, 10, 'D2', '市场部')",
            "sql insert into t_eb_structofaccount (fid, fmodelid, fnumber, fname) values (301, 10, 'A1', '差旅费')",
            "sql insert into t_bgc_controlwarnningscheme (fid, fmodelid, forgid, faccountid, fbudget, fexecute, fbalance, frate)"
                + " values (1, 10, 201, 301, 1000, 950, 50, 0.95), (2, 10, 202, 301, 1000, 100, 900, 0.1)",
            "sql insert into t_bgc_recipientmapping (fid, fmodelid, fnumber, fname) values (50, 10, 'RM1', '映射')",
            "sql insert into t_bgc_recipientmappingentry (fentryid, fid, fseq, forgid, fstatus) values (51, 50, 1, 201, true), (52, 50, 2, 202, true)",
            "sql insert into t_bgc_recipientmappingperson (fentryid, fid, fseq, fbasedataid) values (61, 51, 1, 1), (62, 51, 2, 2), (63, 52, 1, 2)",
            "sql insert into t_bos_msgtype values (7, 'warning', '预警')",
            "sql insert into t_bos_earlywarnschedule values (1, 'EW1', '预算预警', '" + entity + "', " + PKG + "DataSourcePlugin', "
                + PKG + "CustomReceiverPlugin', " + PKG + "MessageCompilerPlugin', " + PKG + "MessageHandlerPlugin', "
                + condition + ", " + formula + ", " + merge + ")",
            "earlywarn EW1");
    }

    @Test
    public void filteredRowsAreSentToTheMappedPersonsWithTheirMobileLink() {
        // With no formula, only the balance filter applies, which keeps D1's row alone.
        List<String> out = warn("bgc_controlwarnningscheme", BALANCE_UNDER_100, "null", false);
        assertShown(out, "early warning EW1: 2 rows");
        List<String> rows = run("sql select r.freceiverid, m.fcontent from t_bgc_warningreport r join t_bos_message m on m.freceiverid = r.freceiverid"
            + " and m.fmobcontenturl = concat('" + URL + "', r.fid) order by 1");
        assertEquals(3, rows.size());
        // The amounts are formatted with grouping and two decimals and the rate as a percentage:
        // budget 1000 becomes 1,000.00 and rate 0.95 becomes 95.00%.
        assertShown(rows, "{freceiverid=2, fcontent=【财务部】【差旅费】预算执行预警：预算数1,000.00，执行数950.00，余额50.00，执行率95.00%。}");
    }

    @Test
    public void theFormulaKeepsOnlyTheRowsItHoldsFor() {
        // D1 fails the formula because execute 950 is not below 500; D2 passes with rate 0.1 and
        // execute 100, so the single message goes to user 2, the only person mapped to D2.
        List<String> out = warn("bgc_controlwarnningscheme", "null", "'rate > 0.05 and execute < 500'", false);
        assertShown(out, "early warning EW1: 1 rows");
        assertEquals(1, run("sql select * from t_bos_message where fcontent like '【市场部】%' and freceiverid = 2").size() - 1);
        // The update has no WHERE clause but changes the only schedule row; both seeded rates are
        // at most 0.95, so rate > 2 leaves 0 rows.
        assertShown(run("sql update t_bos_earlywarnschedule set fexpression = 'rate > 2'", "earlywarn EW1"), "early warning EW1: 0 rows");
    }

    @Test
    public void mergedSendingAndAnotherEntityAreRefused() {
        // Merged sending is refused outright, before any row is sent.
        assertShown(warn("bgc_controlwarnningscheme", "null", "null", true), "error: 预算控制预警平台不支持合并消息发送");
        // Once merging is switched off, changing the data source entity to the report entity is
        // refused, because only the warning scheme entity is accepted as a source.
        assertShown(run("sql update t_bos_earlywarnschedule set fmergesend = false, fentitynumber = 'bgc_warningreport',"
            + " fcondition = '{\"filterRow\":[{\"fieldName\":\"balance\",\"compareType\":\"19\",\"value\":[{\"value\":\"1\"}]}]}'", "earlywarn EW1"),
            "error: 预警对象数据源只配置为预警方案(bgc_controlwarnningscheme)");
    }

    @Test
    public void aReceiverListsHisWarningsAndOpensTheirTableInTheUnitHeChooses() {
        warn("bgc_controlwarnningscheme", BALANCE_UNDER_100, "null", false);
        // User 2 opens the mobile message list, views its entries, clicks through to the table,
        // and then switches the display unit.
        List<String> out = run("user 2", "open bgc_warningmsg_mb " + MOB + "MobControlWarningMessageViewPlugin", "show entryentity",
            "click buttonap1", "show mobtableap", "set comboxunit \"2\"", "show mobtableap");
        assertEquals(1, out.stream().filter(l -> l.startsWith("entryentity[0] title=预算预警 content=【财务部】")).count());
        assertShown(out, "mobtableap[0] org=财务部 account=差旅费 budget=1,000.00 execute=950.00 balance=50.00 rate=95.00%");
        // With unit "2", the amounts are shown divided by 1000 (1,000.00 becomes 1.00, 950.00
        // becomes 0.95), while the rate keeps its value.
        assertShown(out, "mobtableap[0] org=财务部 account=差旅费 budget=1.00 execute=0.95 balance=0.05 rate=95.00%");
    }

    @Test
    public void theReportFormShowsAWarningOfTheUser() {
        warn("bgc_controlwarnningscheme", BALANCE_UNDER_100, "null", false);
        // Two plugin classes are given as one comma-separated argument, so both are attached to
        // the mobile report form.
        List<String> out = run("user 1", "open bgc_warning_layout_mb " + MOB + "MobReportDetailExtPlugin," + MOB
            + "MobControlWarningReportPlugin", "show mobtableap");
        assertShown(out, "mobtableap[0] org=财务部 account=差旅费 budget=1,000.00 execute=950.00 balance=50.00 rate=95.00%");
    }
}

/*
 * Tests the currency conversion update list. The update button reruns the conversion scheme of the
 * selected rows, rewrites the target-currency budget data, and sets status and modifier. A scheme
 * with no rate marks its rows failed. The model filter offers only the user's models, and the
 * choice is remembered in t_eb_userselect.
 */
package kd.epm.eb.formplugin.currencyconvert;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class CurrencyConvertUpdateListPluginTest extends PluginTestCase {
    private static final String LIST = "list eb_currconvertupdate eb_currconvertupdate kd.epm.eb.formplugin.currencyconvert.CurrencyConvertUpdateListPlugin";

    private void seed() {
        seedModels();
        // S1 converts CNY to USD at 0.5 and S2 has no rate; updates 11, 12 and 14 use S1 and 13
        // uses S2. Budget data holds CNY 100 and USD 1 for the same cell.
        run("sql insert into t_eb_currconvertscheme (fid, fmodelid, fnumber, fname, fsrccurrency, ftgtcurrency, frate) values"
                + " (1, 10, 'S1', '人民币转美元', 'CNY', 'USD', 0.5), (2, 10, 'S2', '无汇率', 'CNY', 'HKD', null)",
            "sql insert into t_eb_currconvertupdate (fid, fmodelid, fschemeid, fstatus) values (11, 10, 1, '0'), (12, 10, 1, '2'),"
                + " (13, 10, 2, '0'), (14, 10, 1, '3')",
            "sql insert into t_eb_budgetdata (fid, fmodelid, fentity, faccount, fperiod, fcurrency, fvalue) values"
                + " (91, 10, 'E1', 'A1', 'P1', 'CNY', 100), (92, 10, 'E1', 'A1', 'P1', 'USD', 1)");
    }

    @Test
    public void reconvertsSchemeOfSelectedRows() {
        seed();
        // The first click, with nothing selected, only raises a tip.
        List<String> out = run(LIST, "click barupdate", "select billlistap 11", "click barupdate",
            "sql select fid, fstatus, fmodifier from t_eb_currconvertupdate order by fid",
            "sql select fentity, fcurrency, fvalue from t_eb_budgetdata order by fcurrency");
        assertShown(out, "tip: 请先选择一行数据。");
        // Selecting row 11 updates every row of scheme S1, so 12 becomes status 3 with modifier 1
        // too. Row 13 belongs to S2 and is left at status 0 with no modifier.
        assertShown(out, "{fid=11, fstatus=3, fmodifier=1}");
        assertShown(out, "{fid=12, fstatus=3, fmodifier=1}");
        assertShown(out, "{fid=13, fstatus=0, fmodifier=null}");
        // The USD value is recomputed as 100 × 0.5 = 50 and replaces the old 1.
        assertShown(out, "{fentity=E1, fcurrency=USD, fvalue=50.0000000000}");
        assertNotShown(out, "{fentity=E1, fcurrency=USD, fvalue=1.0000000000}");
    }

    @Test
    public void failedConversionMarksRowsFailed() {
        seed();
        List<String> out = run(LIST, "select billlistap 13 14", "click barupdate",
            "sql select fid, fstatus from t_eb_currconvertupdate where fid in (13, 14) order by fid");
        // Row 13's scheme has no rate, so the error names it and row 13 gets status 2; row 14 ends
        // at status 3.
        assertShown(out, "error: 转换方案【无汇率】未设置汇率。");
        assertShown(out, "{fid=13, fstatus=2}");
        assertShown(out, "{fid=14, fstatus=3}");
    }

    @Test
    public void filterPanelOffersUsersModelsAndRemembersChoice() {
        seed();
        // The second LIST line reopens the list, so the default shown comes from the stored
        // choice.
        List<String> out = run(LIST, "f7 model.id", "filter model.id=20", "sql select fuserid, fmodelid from t_eb_userselect", LIST,
            "filter mainorg=10", "sql select fmodelid from t_eb_userselect");
        // The model filter lists 10 and 20 and defaults to 10. Picking 20 is stored for user 1 and
        // becomes the default on reopen, and a mainorg=10 filter stores 10.
        assertShown(out, "filter model.name items: 10, 20");
        assertShown(out, "filter model.name default: 10");
        assertShown(out, "f7 row: 20 M2 体系二");
        assertNotShown(out, "f7 row: 30 M3 体系三");
        assertShown(out, "{fuserid=1, fmodelid=20}");
        assertShown(out, "filter model.name default: 20");
        assertShown(out, "{fmodelid=10}");
    }
}

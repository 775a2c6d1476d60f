/*
 * Tests the list plugin used to pick an execute-case range. Each test starts from four seeded
 * ranges and a list opened for model 10 and business model 1. The tests then check the listing,
 * returning a choice, deleting a row and opening a row.
 */
package kd.epm.eb.formplugin.rulemanage.ruleexecute;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class SelectExecuteCaseRangePluginTest extends PluginTestCase {

    @Before
    public void seed() {
        // Only ranges 1 and 4 match both model 10 and business model 1; ranges 2 and 3 each differ
        // in one of the two.
        run("sql insert into t_eb_executecaserange (fid, fmodelid, fbusinessmodelid, fnumber, fname) values"
                + " (1, 10, 1, 'R1', '范围一'), (2, 10, 2, 'R2', '范围二'), (3, 20, 1, 'R3', '范围三'), (4, 10, 1, 'R4', '范围四')",
            "list eb_executecaserange eb_executecaserange kd.epm.eb.formplugin.rulemanage.ruleexecute.SelectExecuteCaseRangePlugin"
                + " model=json:10 businessmodel=json:1");
    }

    @Test
    public void listShowsTheModelsAndBusinessModelsRanges() {
        List<String> out = run("show billlistap");
        // The output also holds the echoed command, as the sql result in the delete test shows, so
        // a size of 3 means two rows.
        assertEquals(3, out.size());
        assertShown(out, "billlistap: {id=4, model=epm_model#10, businessmodel=eb_businessmodel#1, number=R4, name=范围四}");
    }

    @Test
    public void okReturnsTheSelectedRange() {
        List<String> out = run("select billlistap 4", "click btnok");
        assertShown(out, "return data: 4");
        assertShown(out, "close: eb_executecaserange");
        // With nothing selected, OK shows an error instead of returning data.
        assertShown(run("select billlistap", "click btnok"), "error: 请选择数据。");
    }

    @Test
    public void deleteAnsweredOkRemovesTheRange() {
        run("select billlistap 4", "click btndelete", "confirm ok");
        // Of ids 1 and 4, only id 1 is left after the confirmed delete.
        assertEquals("[> sql select fid from t_eb_executecaserange where fid in (1, 4), {fid=1}]",
                run("sql select fid from t_eb_executecaserange where fid in (1, 4)").toString());
    }

    @Test
    public void linkOpensTheRangeView() {
        assertShown(run("link billlistap 1"), "show form: eb_executecaserangeview {pkid=1}");
    }
}

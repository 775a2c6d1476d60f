/*
 * Tests the recipient mapping list. The list shows only the mappings of the user's current model,
 * and the model picker, including its fuzzy search, offers only models the user may use. The
 * chosen model is stored in t_eb_userselect. Modify refuses more than one selected row unless it
 * is reached through a row link, and both new and modify open the mapping form with KEY_MODEL_ID
 * set to the list's model.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.list.BillList;
import kd.epm.eb.formplugin.PluginTestCase;

public class ControlWarningRecipientMappingListPluginTest extends PluginTestCase {
    /**
     * Runner command that opens the list form with its entity and the plugin under test.
     */
    private static final String LIST = "list bgc_recipientmappinglist bgc_recipientmapping kd.epm.eb.formplugin.control.budgetwarnning.ControlWarningRecipientMappingListPlugin";

    /** Mappings RM1, RM3 in model 10 and RM2 in model 20, both models user 1's. */
    private void seed() {
        // The model rows come from seedModels: going by the F7 checks, user 1 may use models 10
        // and 20 but not 30.
        seedModels();
        run("sql insert into t_bgc_recipientmapping (fid, fmodelid, fnumber, fname) values (50, 10, 'RM1', '映射一'), (51, 20, 'RM2', '映射二'), (52, 10, 'RM3', '映射三')");
    }

    @Test
    public void listShowsTheMappingsOfTheChosenModelOnly() {
        seed();
        // The list opens on model 10, so only RM1 and RM3 are listed.
        List<String> out = run(LIST, "show", "show billlistap", "f7 model");
        assertShown(out, "model = epm_model#10");
        assertShown(out, "billlistap: {id=50, model=epm_model#10, number=RM1, name=映射一, entryentity=[]}");
        assertNotShown(out, "billlistap: {id=51, model=epm_model#20, number=RM2, name=映射二, entryentity=[]}");
        assertShown(out, "f7 row: 20 M2 体系二");
        assertNotShown(out, "f7 row: 30 M3 体系三");
        // Picking model 20 in the F7 relists RM2. Setting the model to null does not clear it: the
        // form still shows 20, and 20 is what is stored for the user.
        out = run("return rows 20", "show billlistap", "set model null", "show", "sql select fmodelid from t_eb_userselect");
        assertShown(out, "billlistap: {id=51, model=epm_model#20, number=RM2, name=映射二, entryentity=[]}");
        assertNotShown(out, "billlistap: {id=50, model=epm_model#10, number=RM1, name=映射一, entryentity=[]}");
        assertShown(out, "model = epm_model#20");
        assertShown(out, "{fmodelid=20}");
    }

    @Test
    public void userWithoutModelIsAskedToChooseOne() {
        seed();
        // User 3 has no usable model, so the list asks for one instead of loading.
        assertShown(run("user 3", LIST), "tip: 请先选择体系");
    }

    @Test
    public void modifyTakesOneMappingUnlessOpenedFromItsLink() {
        seed();
        // Two selected rows cancel modify with a tip; the link on row 52 goes on to modify that
        // row alone.
        List<String> out = run(LIST, "select billlistap 50 52", "op modify", "link billlistap 52");
        assertShown(out, "tip: 只能选择一条记录进行修改。");
        assertShown(out, "operation modify cancelled");
        assertShown(out, "operation modify done");
    }

    @Test
    public void newAndModifyOpenTheMappingFormInTheListsModel() {
        seed();
        // After switching to model 20, both new and modify on RM2 pass KEY_MODEL_ID=20.
        List<String> out = run(LIST, "f7 model", "return rows 20", "op new", "close", "select billlistap 51", "op modify");
        assertShown(out, "show form: bgc_recipientmapping {KEY_MODEL_ID=20}");
        assertShown(out, "show form: bgc_recipientmapping {KEY_MODEL_ID=20} on 51");
    }

    @Test
    public void newEbListOffersOnlyNewEbModels() {
        seed();
        // With app=eb, the model F7 offers 10 but not 20.
        List<String> out = run(LIST + " app=eb", "f7 model");
        assertShown(out, "f7 row: 10 M1 体系一");
        assertNotShown(out, "f7 row: 20 M2 体系二");
    }

    @Test
    public void fuzzySearchOfTheModelKeepsTheUsersModels() {
        seed();
        // Fuzzy search on the shared name prefix still leaves out model 30.
        List<String> out = run(LIST, "fuzzy model 体系");
        assertShown(out, "fuzzy row: 20 M2 体系二");
        assertNotShown(out, "fuzzy row: 30 M3 体系三");
    }

    @Test
    public void mainOrgFilterIsTheListsModel() {
        seed();
        // The main org filter value 20 is replaced by the list's model 10, so RM3 of model 10 is
        // listed and RM2 is not.
        List<String> out = run(LIST, "filter mainorg=20", "show billlistap");
        assertShown(out, "billlistap: {id=52, model=epm_model#10, number=RM3, name=映射三, entryentity=[]}");
        assertNotShown(out, "billlistap: {id=51, model=epm_model#20, number=RM2, name=映射二, entryentity=[]}");
        // runner is the field PluginTestCase provides; the bill list control keeps [10] as its
        // main org ids.
        assertEquals(Collections.singletonList(10L), ((BillList) runner.view().getControl("billlistap")).getMainOrgIds());
    }
}

package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class ControlWarningRecipientMappingListPluginTest extends PluginTestCase {
    private static final String LIST = "list bgc_recipientmappinglist bgc_recipientmapping kd.epm.eb.formplugin.control.budgetwarnning.ControlWarningRecipientMappingListPlugin";

    /** Mappings RM1, RM3 in model 10 and RM2 in model 20, both models user 1's. */
    private void seed() {
        seedModels();
        run("sql insert into t_bgc_recipientmapping (fid, fmodelid, fnumber, fname) values (50, 10, 'RM1', '映射一'), (51, 20, 'RM2', '映射二'), (52, 10, 'RM3', '映射三')");
    }

    @Test
    public void listShowsTheMappingsOfTheChosenModelOnly() {
        seed();
        List<String> out = run(LIST, "show", "show billlistap", "f7 model");
        assertShown(out, "model = epm_model#10");
        assertShown(out, "billlistap: {id=50, model=epm_model#10, number=RM1, name=映射一, entryentity=[]}");
        assertNotShown(out, "billlistap: {id=51, model=epm_model#20, number=RM2, name=映射二, entryentity=[]}");
        assertShown(out, "f7 row: 20 M2 体系二");
        assertNotShown(out, "f7 row: 30 M3 体系三");
        out = run("return rows 20", "show billlistap", "set model null", "show", "sql select fmodelid from t_eb_userselect");
        assertShown(out, "billlistap: {id=51, model=epm_model#20, number=RM2, name=映射二, entryentity=[]}");
        assertNotShown(out, "billlistap: {id=50, model=epm_model#10, number=RM1, name=映射一, entryentity=[]}");
        assertShown(out, "model = epm_model#20");
        assertShown(out, "{fmodelid=20}");
    }

    @Test
    public void userWithoutModelIsAskedToChooseOne() {
        seed();
        assertShown(run("user 3", LIST), "tip: 请先选择体系");
    }

    @Test
    public void modifyTakesOneMappingUnlessOpenedFromItsLink() {
        seed();
        List<String> out = run(LIST, "select billlistap 50 52", "op modify", "link billlistap 52");
        assertShown(out, "tip: 只能选择一条记录进行修改。");
        assertShown(out, "operation modify cancelled");
        assertShown(out, "operation modify done");
    }
}

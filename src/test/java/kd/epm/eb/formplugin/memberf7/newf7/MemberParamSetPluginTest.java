/*
 * Tests the F7 parameter form that stores, per model, the dimensions whose F7 shows detail
 * members. Choosing a dimension raises a performance warning to confirm. Declining leaves the
 * stored parameters empty, while confirming and saving stores the dimension, which the reopened
 * form shows again. The picker lists the dimensions of the model chosen last.
 */
package kd.epm.eb.formplugin.memberf7.newf7;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.epm.eb.common.member.f7.MemberParamsUtils;
import kd.epm.eb.formplugin.PluginTestCase;

public class MemberParamSetPluginTest extends PluginTestCase {
    private static final String OPEN = "open eb_f7_param kd.epm.eb.formplugin.memberf7.newf7.MemberParamSetPlugin";

    @Test
    public void largeDimensionConfirmSaveAndReadBack() {
        seedModels();
        // The picker lists dimension 101 of the seeded model but not 103 or 104.
        List<String> out = run(OPEN, "f7 selecteddims", "return rows 102", "confirm no", "show selecteddims");
        assertShown(out, "f7 row: 101 AuditTrail 审计线索");
        assertNotShown(out, "f7 row: 103 Process 过程");
        assertNotShown(out, "f7 row: 104 InternalCompany 往来组织");
        assertShown(out, "confirm YesNo: 如果相关维度涉及到1万以上的明细成员显示，设置为F7展示明细后，将影响到F7的显示性能，请确认是否仍要继续设置？");
        assertEquals(0, MemberParamsUtils.getF7Params(10L).getSelectedDims().size());
        run("set selecteddims 102", "confirm yes", "click btn_save");
        assertEquals(Collections.singleton(102L), MemberParamsUtils.getF7Params(10L).getSelectedDims());
        assertShown(run(OPEN, "show selecteddims"), "selecteddims[0] fbasedataid=epm_dimension#102");
    }

    @Test
    public void pickerOffersTheDimensionsOfTheModelChosenLast() {
        seedModels();
        List<String> out = run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (301, 30, 'Version', '版本', 1)",
            OPEN, "f7 selecteddims", "return rows 102", "confirm yes", "set model 30", "f7 selecteddims");
        // Only output after the model switch is searched, so the row must come from the second
        // picker, which lists model 30's dimension 301.
        assertShown(out.subList(out.indexOf("> set model 30"), out.size()), "f7 row: 301 Version 版本");
    }
}

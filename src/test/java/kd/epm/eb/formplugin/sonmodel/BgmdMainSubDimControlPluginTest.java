/*
 * Tests the dialog that sets main/sub model dimension control for sub model S1. seed adds main
 * model M1 with Entity and Account, sub model S1 with four dimensions of differing sync status,
 * and a saved setting with control on, range '2' and types ',Entity,Product,'. Each test opens the
 * dialog through OPEN, changes fields, and then checks field visibility or the row written to
 * t_eb_mainsubmodel_base.
 */
package kd.epm.eb.formplugin.sonmodel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class BgmdMainSubDimControlPluginTest extends PluginTestCase {

    /**
     * Opens the dialog for sub model S1 by its show number and model id 40.
     */
    private static final String OPEN = "open eb_mainsubdimcontrol kd.epm.eb.formplugin.sonmodel.BgmdMainSubDimControlPlugin"
            + " shownumber=S1 KEY_MODEL_ID=40";

    @Before
    public void seed() {
        // In the sub model, Account and Version have sync status '1', Entity has '2' and Product
        // has none.
        run("sql insert into t_eb_model (fid, fnumber, fshownumber, fname, fparentnumber) values (10, 'M1', 'M1', '主模型', null),"
                + " (40, 'S1', 'S1', '子模型', 'M1')",
            "sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq, fsyncstatus) values (101, 10, 'Entity', '组织', 1, null),"
                + " (102, 10, 'Account', '科目', 2, null), (401, 40, 'Account', '科目', 2, '1'), (402, 40, 'Version', '版本', 3, '1'),"
                + " (403, 40, 'Entity', '组织', 1, '2'), (404, 40, 'Product', '产品', 4, null)",
            "sql insert into t_eb_mainsubmodel_base values (7, 'S1', true, '2', ',Entity,Product,')");
    }

    @Test
    public void loadOffersEntityAccountAndCustomDimsAndShowsTheSetting() {
        List<String> out = run(OPEN, "show");
        // The items are Entity and Account plus Product, in dimension order; Version is not
        // offered.
        assertShown(out, "combo controltype items: Entity 组织, Account 科目, Product 产品");
        assertShown(out, "visible true: controltype");
        assertShown(out, "controltype = ,Entity,Product,");
    }

    @Test
    public void controlDimOffHidesRangeAndTypeAndRangeTwoShowsType() {
        run(OPEN);
        // Range '1' hides the type field, and turning control off hides the range field as well.
        assertShown(run("set controlrange \"1\""), "visible false: controltype");
        assertShown(run("set controldim false"), "visible false: controltype,controlrange");
    }

    @Test
    public void saveAllDimsTakesMainAndSyncedSubModelDims() {
        run(OPEN, "set controlrange \"1\"", "click btnok");
        // With range '1', the saved types are the main model's Entity and Account plus the sub
        // model's Version, whose sync status is '1'; Account appears only once.
        assertShown(run("sql select fcontroldim, fcontrolrange, fcontroltype from t_eb_mainsubmodel_base"),
                "{fcontroldim=true, fcontrolrange=1, fcontroltype=Entity,Account,Version}");
    }

    @Test
    public void offOrRangeOneSavesWithoutChosenDims() {
        // With control off, an empty type still saves and returns true.
        assertShown(run(OPEN, "set controltype \"\"", "set controldim false", "click btnok"), "return data: true");
        run(OPEN, "set controldim true", "set controlrange \"1\"", "click btnok");
        assertShown(run("sql select fcontroltype from t_eb_mainsubmodel_base"), "{fcontroltype=Entity,Account,Version}");
    }

    @Test
    public void saveChosenDimsStripsTheEdgesAndOffClearsThem() {
        run(OPEN, "set controltype \",Account,\"", "click btnok");
        // The leading and trailing commas are stripped before saving.
        assertShown(run("sql select fcontroltype from t_eb_mainsubmodel_base"), "{fcontroltype=Account}");
        run(OPEN, "set controldim false", "click btnok");
        // Turning control off clears the types but keeps range '2' from seed.
        assertShown(run("sql select fcontroldim, fcontrolrange, fcontroltype from t_eb_mainsubmodel_base"),
                "{fcontroldim=false, fcontrolrange=2, fcontroltype=}");
        // A type made of just a comma counts as empty and fails the required-field check.
        assertShown(run(OPEN, "set controldim true", "set controltype \",\"", "click btnok"), "error: 请按要求填写必填项");
    }
}

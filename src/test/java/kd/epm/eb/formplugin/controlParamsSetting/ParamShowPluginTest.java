/*
 * Tests the parameter forms in controlParamsSetting: approval, report data lock, task deploy,
 * budget control and data integration. Models are seeded before each test. Each test opens a form
 * by key with its plugin class and optional parameters, checks defaults and the model picker's
 * scope, and reopens the form to confirm that a save was kept.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class ParamShowPluginTest extends PluginTestCase {
    private static final String PKG = "kd.epm.eb.formplugin.controlParamsSetting.";

    @Before
    public void seed() {
        seedModels();
    }

    @Test
    public void approveParamsDefaultSaveAndReopen() {
        String open = "open eb_approveparam " + PKG + "BgmApproveParamPlugin";
        List<String> out = run(open, "show", "f7 model", "return rows 10", "set approveedit true", "click btn_save");
        // approveedit starts as false; after saving, reopening the form shows true.
        assertShown(out, "approveedit = false");
        // The model F7 offers model 10 but not model 30.
        assertShown(out, "f7 row: 10 M1 体系一");
        assertNotShown(out, "f7 row: 30 M3 体系三");
        assertShown(out, "success: 保存成功。");
        assertShown(run(open, "show approveedit"), "approveedit = true");
    }

    @Test
    public void datalockAuditTrailDefaultPickerAndSave() {
        // Opened with nodeid=11; once model 10 is set, the defaults are report title 2 and audit
        // trail member 502.
        String open = "open eb_reportdatalockparam " + PKG + "BgmReportDatalockParamShowPlugin nodeid=11";
        List<String> out = run(open, "show", "set model 10", "show audittrail", "f7 audittrail");
        assertShown(out, "reporttitle = 2");
        assertShown(out, "audittrail = epm_audittrialmembertree#502");
        // The audit trail picker is the member F7 on dimension 101, AuditTrail, single-select and
        // leaf-only.
        assertShown(out, "show form: epm_memberf7 {modelId=10, dimensionId=101, dimensionNumber=AuditTrail, memberModel=epm_audittrialmembertree,"
            + " multiSelect=false, returnClassName=kd.bos.entity.datamodel.ListSelectedRow, onlySelLeaf=true, showDetail=false}");
        run("return rows 503", "click btn_save");
        // Member 503 picked and saved is shown again for model 10 on reopen.
        assertShown(run(open, "set model 10", "show audittrail"), "audittrail = epm_audittrialmembertree#503");
    }

    @Test
    public void datalockPickerNeedsAModelAndBgHidesDatalock() {
        // Removing every model permission leaves no model, so the audit trail picker asks for one.
        run("sql delete from t_eb_modelperm");
        assertShown(run("open eb_reportdatalockparam " + PKG + "BgmReportDatalockParamShowPlugin nodeid=11", "f7 audittrail"), "tip: 请先选择体系。");
        // Without nodeid, the data lock switch and the audit trail field are hidden.
        assertShown(run("open eb_reportdatalockparam " + PKG + "BgmReportDatalockParamShowPlugin"), "visible false: datalockswitch,audittrail");
    }

    @Test
    public void taskDeployParamIsKeptPerModel() {
        String open = "open bgmd_taskdeployparam " + PKG + "BgmdTaskDeployParamPlugin";
        // The form starts on model 20, and the switch saved there is read back when the form
        // reopens.
        assertShown(run(open, "show"), "model = epm_model#20");
        run("set tasklist_permcontrol true", "click btn_save");
        assertShown(run(open, "show tasklist_permcontrol"), "tasklist_permcontrol = true");
    }

    @Test
    public void budgetControlDefaultsAndManagedModels() {
        List<String> out = run("open eb_budgetcontrolparam " + PKG + "BudgetControlParamShowPlugin", "show", "f7 model");
        // Balance check precision defaults to -1, and the F7 offers 20 but not 30.
        assertShown(out, "balancecheckprecision = -1");
        assertShown(out, "f7 row: 20 M2 体系二");
        assertNotShown(out, "f7 row: 30 M3 体系三");
    }

    @Test
    public void entityFilterSwitchOnlyWhenSaved() {
        // The static getter reads the saved value for a model id: false before any save, true for
        // model 20 once the form saves it under its default model, and still false for model 10.
        assertEquals(false, DataIntegrationParamShowPlugin.getEntityfilterswitchBoolean(20L));
        run("open bgmd_dataintegrationparam " + PKG + "DataIntegrationParamShowPlugin", "set entityfilterswitch true", "click btn_save");
        assertEquals(true, DataIntegrationParamShowPlugin.getEntityfilterswitchBoolean(20L));
        assertEquals(false, DataIntegrationParamShowPlugin.getEntityfilterswitchBoolean(10L));
    }
}

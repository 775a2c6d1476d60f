/*
 * Checks the variable-aware helpers that the template partition page uses for its hidden viewpoint
 * dimensions. Before each test, seed opens the page for model 10, keeps its plugin and adds three
 * viewpoint entries to the fixed template: Entity member E01 (302), Version variable
 * CurrentVersion (id 0) and Dept member D1. DIMS names only Entity and Version as hidden
 * dimensions. The helper singleton is then called with the plugin, and the tests check model
 * values, page cache entries keyed by field sign, writes back into the template and the parameters
 * of the member picker.
 */
package kd.epm.eb.formplugin.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

public class BgTemplatePartitionSettingVarPluginTest extends PluginTestCase {

    /**
     * Dept is left out, so no hidden-panel field is built for it and its field value stays null at
     * 259.
     */
    private static final Set<String> DIMS = new HashSet<>(Arrays.asList("Entity", "Version"));
    private BgTemplatePartitionSettingPlugin plugin;
    /**
     * The helper keeps no page state of its own, and each call takes the plugin to reach its
     * cache, model and view.
     */
    private final BgTemplatePartitionSettingVarPlugin var = BgTemplatePartitionSettingVarPlugin.getInstance();

    @Before
    public void seed() {
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq, fmembermodel) values (101, 10, 'Account', '科目', 1, 'epm_accountmembertree'),"
                + " (102, 10, 'Entity', '组织', 2, null), (105, 10, 'Version', '版本', 5, null), (106, 10, 'Dept', '部门', 6, null)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values (302, 10, 102, 'E01', '华东', 0, 1)",
            "open eb_templatepartition kd.epm.eb.formplugin.template.BgTemplatePartitionSettingPlugin model=json:10");
        // Index 0 is the plugin named in the open command.
        plugin = (BgTemplatePartitionSettingPlugin) runner.view().plugins().get(0);
        FixTemplateModel template = (FixTemplateModel) plugin.getTemplateModel();
        // Business model 1 and dataset 51 reappear as busModelId and datasetId in the picker
        // parameters at 341.
        template.getTemplateBaseInfo().setBizModel(1L);
        template.getTemplateBaseInfo().setDatasetID(51L);
        // The member's name here is the text "null", so the 华东 expected at 254 is not taken from
        // this entry.
        viewpoint(template, 102, "组织", "Entity", 2, 302L, "null", "E01");
        viewpoint(template, 105, "版本", "Version", 5, 0L, "null", "CurrentVersion");
        viewpoint(template, 106, "部门", "Dept", 6, 0L, "D1", "D1");
    }

    /**
     * Builds one entry from a dimension (id, name, number, seq) and a member of scope 10 and
     * appends it, so the three seed calls fill indexes 0 to 2.
     */
    private static void viewpoint(FixTemplateModel template, long dimId, String dimName, String dimNumber, int seq, Long id, String name, String number) {
        DefaultViewPointDimensionEntry entry = new DefaultViewPointDimensionEntry();
        entry.setDimension(new DefaultDimension(dimId, dimName, dimNumber, seq, null));
        entry.setMember(new DefaultDimMember(id, name, number, 10));
        template.addViewpointmembentry(entry);
    }

    /**
     * Copies only the output lines produced by call, so later output cannot change the returned
     * list.
     */
    private static List<String> shown(Runnable call) {
        int from = FormView.output().size();
        call.run();
        return new ArrayList<>(FormView.output().subList(from, FormView.output().size()));
    }

    /**
     * Maps Version's CurrentVersion to the display name 当前版本, which is what its field shows.
     */
    private void initVars() {
        Map<String, Map<String, String>> vars = new HashMap<>();
        vars.put("Version", Collections.singletonMap("CurrentVersion", "当前版本"));
        var.initDataViewpintVar(vars, plugin, plugin.getModel(), DIMS);
    }

    @Test
    public void viewpointMembersFillTheirFieldsWithVariablesOrCachedNames() {
        initVars();
        // Field keys combine the member-tree entity, the dimension seq and "s", so Entity with seq
        // 2 gives epm_entitymembertree2s.
        assertEquals("华东", plugin.getModel().getValue("epm_entitymembertree2s"));
        String cached = plugin.getPageCache().get("epm_entitymembertree2s");
        // The member JSON is cached under the same key; contains checks avoid depending on key
        // order.
        assertTrue(cached, cached.contains("\"id\":\"302\"") && cached.contains("\"name\":\"华东\"") && cached.contains("\"scope\":\"10\""));
        assertEquals("当前版本", plugin.getModel().getValue("epm_versionmembertree5s"));
        // The variable member keeps id 0 in its cached JSON.
        assertTrue(plugin.getPageCache().get("epm_versionmembertree5s").contains("\"id\":\"0\""));
        assertEquals(null, plugin.getModel().getValue("epm_userdefinedmembertree6s"));
    }

    @Test
    public void theHiddenDimensionPanelGetsAnF7FieldPerDimension() {
        // One non-mandatory F7 field per DIMS dimension is added to hidedimpanel in seq order.
        List<String> out = shown(() -> var.loadViewPointEntryVar(plugin.getTemplateModel(), plugin, DIMS));
        assertShown(out, "metadata hidedimpanel: {key=hidedimpanel, items=[{key=epm_entitymembertree2s, name=组织, mustInput=false},"
                + " {key=epm_versionmembertree5s, name=版本, mustInput=false}]}");
        // The field keys are cached joined by ';', and allPoint holds each dimension's descriptor
        // with its field sign.
        assertEquals("epm_entitymembertree2s;epm_versionmembertree5s", plugin.getPageCache().get("hidedimFields"));
        assertTrue(plugin.getPageCache().get("allPoint").contains("\"sign\":\"epm_entitymembertree2s\""));
        // The helper supplies a TextEdit control for the key and caches the model id 10 as text.
        OnGetControlArgs args = new OnGetControlArgs(plugin.getView(), "epm_entitymembertree2s");
        var.getControlViewpointVar(args, 10L, plugin, plugin.getModel());
        assertEquals("epm_entitymembertree2s", ((TextEdit) args.getControl()).getKey());
        assertEquals("10", plugin.getPageCache().get("KEY_MODEL_ID"));
    }

    @Test
    public void filledViewpointsGoBackToTheTemplateAndEmptyOnesAreRefused() {
        initVars();
        // Entity's view id is looked up under its field sign plus "viewId", while Version's at 293
        // uses the dimension number plus "viewId".
        plugin.getPageCache().put("epm_entitymembertree2sviewId", "900");
        Map<String, String> entity = new HashMap<>();
        entity.put("id", "102");
        entity.put("name", "组织");
        entity.put("number", "Entity");
        entity.put("seq", "2");
        entity.put("entity", "epm_entitymembertree");
        entity.put("sign", "epm_entitymembertree2s");
        // The put variant appends the filled member, so three seeded entries become four, with 华东
        // last and view 900 recorded for Entity.
        assertTrue(var.fillBack2TemplateModelPutViewPanelVar(entity, plugin));
        assertEquals(4, plugin.getTemplateModel().getViewpointmembentry().size());
        assertEquals("华东", plugin.getTemplateModel().getViewpointmembentry().get(3).getMember().getName());
        assertEquals(Long.valueOf(900L), plugin.getTemplateModel().getDimemsionViews().get("Entity"));

        List<Map<String, String>> view = new ArrayList<>();
        Set<String> visible = new HashSet<>();
        plugin.getPageCache().put("VersionviewId", "905");
        entity.put("number", "Version");
        entity.put("sign", "epm_versionmembertree5s");
        // The check variant adds a view row holding the variable's id 0 and records view 905 for
        // Version.
        assertTrue(var.fillBack2TemplateModelCheckViewPanelVar(entity, view, visible, plugin));
        assertEquals("0", view.get(0).get("viewmemb_Id"));
        assertEquals(Long.valueOf(905L), plugin.getTemplateModel().getDimemsionViews().get("Version"));

        // Dept's field is empty, so both variants return false: check shows a tip and put shows an
        // error, and visible keeps only Version from the earlier call.
        entity.put("sign", "epm_userdefinedmembertree6s");
        List<String> out = shown(() -> {
            assertFalse(var.fillBack2TemplateModelCheckViewPanelVar(entity, view, visible, plugin));
            assertFalse(var.fillBack2TemplateModelPutViewPanelVar(entity, plugin));
        });
        assertShown(out, "tip: 请选择隐藏维成员");
        assertShown(out, "error: 请选择隐藏维成员");
        assertEquals(Arrays.asList("Version"), new ArrayList<>(visible));
    }

    @Test
    public void thePageShowsPicksAndWritesBackItsHiddenDimensionMembers() {
        // The template passed as the TemplateModel parameter holds Entity E01 and the Version
        // variable with id 0 and no name.
        String template = "{\"viewpointmembentry\":[{\"dimension\":{\"id\":102,\"name\":\"组织\",\"number\":\"Entity\",\"dseq\":2},"
            + "\"member\":{\"id\":302,\"name\":\"华东\",\"number\":\"E01\",\"scope\":10}},{\"dimension\":{\"id\":105,\"name\":\"版本\","
            + "\"number\":\"Version\",\"dseq\":5},\"member\":{\"id\":0,\"number\":\"CurrentVersion\",\"scope\":10}}]}";
        // These rows make Entity pick from epm_entitymembertree, add E02 (303) to pick, and define
        // CurrentVersion as a variable of dimension 105, which supplies 当前版本.
        List<String> out = run("sql update t_eb_dimension set fmembermodel = 'epm_entitymembertree' where fid = 102",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values (303, 10, 102, 'E02', '华南', 0, 2)",
            "sql insert into t_eb_periodvariable (fid, fmodelid, fnumber, fname, fdimensionid) values (71, 10, 'CurrentVersion', '当前版本', 105)",
            "open eb_templatepartition kd.epm.eb.formplugin.template.BgTemplatePartitionSettingPlugin model=json:10 TemplateModel=" + template,
            "show", "click epm_entitymembertree2s", "return rows 303 from epm_entitymembertree", "click btnok");
        assertShown(out, "epm_entitymembertree2s = 华东");
        assertShown(out, "epm_versionmembertree5s = 当前版本");
        // substring(13) drops the 13 characters of "return data: " and leaves the JSON.
        String json = out.stream().filter(line -> line.startsWith("return data: {")).findFirst().get().substring(13);
        List<IViewPointDimensionEntry> back = TemplateModelJSONUtil.parseITemplateModel(json).getViewpointmembentry();
        // Picking 303 replaced E01 with E02 in the returned template, while Version kept its
        // variable.
        assertEquals("Entity E02 华南 303", back.get(0).getDimension().getNumber() + " " + back.get(0).getMember().getNumber() + " "
            + back.get(0).getMember().getName() + " " + back.get(0).getMember().getId());
        assertEquals("Version CurrentVersion", back.get(1).getDimension().getNumber() + " " + back.get(1).getMember().getNumber());
    }

    @Test
    public void okOnAFreshPluginInstanceStillReturnsTheTemplate() {
        // The new instance never ran the open events and is only bound to the existing view; ok
        // must still produce return data.
        BgTemplatePartitionSettingPlugin fresh = new BgTemplatePartitionSettingPlugin();
        fresh.setView(plugin.getView());
        List<String> out = shown(() -> fresh.click(new EventObject(plugin.getView().getControl("btnok"))));
        assertTrue(out.toString(), out.stream().anyMatch(line -> line.startsWith("return data: {")));
    }

    @Test
    public void accountViewpointOpensASingleMemberPickerOfTheTemplatesDataset() {
        // Account with selected id 201 opens a single-select picker on dimension 101, which also
        // carries the seeded business model and dataset.
        List<String> out = shown(() -> var.openSingleViewpointF7(10L, "Account", new HashSet<>(Arrays.asList(201L)), plugin,
                new CloseCallBack(plugin, "viewpoint")));
        assertShown(out, "show form: epm_memberf7 {modelId=10, dimensionId=101, dimensionNumber=Account, memberModel=epm_accountmembertree,"
                + " multiSelect=false, returnClassName=kd.bos.entity.datamodel.ListSelectedRow, showVariable=true, busModelId=1, canSelectRoot=false,"
                + " datasetId=51, selectIds=[201], returnAllData=true, verifyPermission=false, cutTree=false, showDetail=false}");
    }
}

/*
 * Tests the list of main-model business rules for a main/sub model, with a template-catalog tree
 * beside it. seed adds model 10 with two business models, three datasets, three templates under
 * one catalog and four rule sets. The rule sets differ in dataset, group, control range, batch and
 * sync status. OPEN lists rules for model 10 and business model 1; adding isSync and
 * subModelNumber switches to sync mode, where the status comes from t_eb_mainsubmodel_sync. The
 * tests cover the tree, filtering, paging, sync status and opening a rule through its number link.
 */
package kd.epm.eb.formplugin.sonmodel;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class MainSubModelBizrulePluginTest extends PluginTestCase {

    /**
     * Business models are passed as a JSON array, which here holds only 1.
     */
    private static final String OPEN = "list eb_mainsubmodel_bizrule eb_bizruleset kd.epm.eb.formplugin.sonmodel.MainSubModelBizrulePlugin"
            + " model=json:10 bizmodel=json:[1]";

    @Before
    public void seed() {
        // Templates 51, 52 and 53 use datasets 31, 32 and 33; datasets 31 and 32 belong to
        // business model 1, and 33 to business model 2.
        run("sql insert into t_eb_model (fid, fnumber, fshownumber, fname) values (10, 'M1', 'M1', '主模型')",
            "sql insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (1, 10, 'B1', '业务模型一'), (2, 10, 'B2', '业务模型二')",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (31, 10, 'D1', '数据集一', 1),"
                + " (32, 10, 'D2', '数据集二', 1), (33, 10, 'D3', '数据集三', 2)",
            "sql insert into t_eb_templatecatalog (fid, fmodelid, fnumber, fname, fparentid) values (41, 10, 'C1', '分类一', 0)",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname, ftemplatecatalogid, fdatasetid) values"
                + " (51, 10, 'T1', '模板一', 41, 31), (52, 10, 'T2', '模板二', 41, 32), (53, 10, 'T3', '模板三', 41, 33)",
            "sql insert into t_eb_bizruleset (fid, fmodelid, fnumber, fname, fbizmodels, fgroupid, fbizctrlrangeid, frulebatch, fsyncstatus) values"
                + " (61, 10, 'R1', '规则一', '31', 0, 1, 0, '1'), (62, 10, 'R2', '规则二', '32', 9, 1, 0, '2'),"
                + " (63, 10, 'R3', '规则三', '33', 0, 2, 0, '1'), (64, 10, 'R4', '规则四', '31', 0, 1, 1, '1')");
    }

    @Test
    public void openBuildsTheTemplateTreeAndListsTheBizModelsMainRules() {
        List<String> out = run(OPEN, "show billlistap");
        assertShown(out, "tree treeviewap: node -1 模板分类");
        assertShown(out, "tree treeviewap: focus 41 分类一");
        assertShown(out, "visible false: syncdate,syncstatus");
        // Only rules 61 and 62 are listed; 63 (dataset 33 of business model 2, control range 2)
        // and 64 (batch 1) are not.
        assertEquals(2, out.stream().filter(l -> l.startsWith("billlistap: {id=61") || l.startsWith("billlistap: {id=62")).count());
        assertEquals(2, out.stream().filter(l -> l.startsWith("billlistap:")).count());
    }

    @Test
    public void clickingATemplateListsItsDatasetsRules() {
        // Template 52 uses dataset 32, so only rule 62 remains in the list.
        List<String> out = run(OPEN, "select treeviewap 52", "show billlistap");
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap:")).count());
        assertShown(out, "billlistap: {id=62, model=epm_model#10, number=R2, name=规则二, bizmodels=32, groupid=9, bizctrlrangeid=1,"
                + " rulebatch=0, syncstatus=2, periodoffset=}");
    }

    @Test
    public void syncModeShowsTheSubModelsSyncStatus() {
        // The sync row gives rule 61 status '3' for S1, which replaces the rule's own '1' in the
        // list, and the sync columns become visible.
        List<String> out = run("sql insert into t_eb_mainsubmodel_sync values (1, 'S1', 'eb_bizruleset', 61, null, '3')",
            OPEN + " isSync=json:true subModelNumber=S1", "show billlistap");
        assertShown(out, "visible true: syncdate,syncstatus");
        assertShown(out, "billlistap: {id=61, model=epm_model#10, number=R1, name=规则一, bizmodels=31, groupid=0, bizctrlrangeid=1,"
                + " rulebatch=0, syncstatus=3, periodoffset=, syncdate=null}");
    }

    @Test
    public void syncModeFiltersBySyncStatusAfterReadingItAgainEachSearch() {
        // Rule 62's own status is '2' but its sync row says '1'. The second filter finds it by
        // '1', which shows the sync table is read again on each search.
        List<String> out = run("sql insert into t_eb_mainsubmodel_sync values (1, 'S1', 'eb_bizruleset', 61, null, '3'), (2, 'S1', 'eb_bizruleset', 62, null, '1')",
            OPEN + " isSync=json:true subModelNumber=S1", "filter syncstatus=3", "show billlistap");
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap:")).count());
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap: {id=61") && l.contains("syncstatus=3")).count());
        out = run("filter syncstatus=1", "show billlistap");
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap:")).count());
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap: {id=62") && l.contains("syncstatus=1")).count());
    }

    @Test
    public void laterPageHoldsItsRowsAndCountsThemAll() {
        run(OPEN, "show billlistap");
        // The provider is created straight from the view's first plugin, so it can be called with
        // a chosen page.
        kd.bos.form.events.BeforeCreateListDataProviderArgs args = new kd.bos.form.events.BeforeCreateListDataProviderArgs(this);
        ((MainSubModelBizrulePlugin) runner.view().plugins().get(0)).createListDataProvider(args);
        args.getListDataProvider().setEntityName("eb_bizruleset");
        args.getListDataProvider().setQFilters(new java.util.ArrayList<>());
        // getData(1, 1) yields one row, and an id sum of 62 shows that row is the second rule.
        assertEquals(62L, args.getListDataProvider().getData(1, 1).stream().mapToLong(r -> r.getLong("id")).sum());
        // With an empty filter list, the count covers all four seeded rules, not just the page.
        assertEquals(4, args.getListDataProvider().getRealCount());
    }

    @Test
    public void numberLinkOpensTheRuleEditor() {
        List<String> out = run(OPEN, "show billlistap", "select billlistap 61", "link billlistap 61");
        String pageId = runner.view().getParentView().getPageId();
        // The editor receives the rule id, the model, an open-rule pojo holding that one id, both
        // parent page ids set to the parent view's page, the main/sub sign and business model 1.
        assertShown(out, "show form: eb_rulemanage5 {pkid=61, MODELID=10, kd.epm.eb.common.rule.edit.OpenRulePojo={\"modelIdLong\":10,"
                + "\"ruleIdLongList\":[61],\"readonlyBoolean\":null,\"showTypeString\":null}, RealParentPageId=" + pageId
                + ", !sign_main_sub_model=1, parentpageid=" + pageId + ", bizModelId=1}");
    }

    @Test
    public void numberLinkOpensTheClickedRuleBesideAnotherTicked() {
        // Rule 61's sync status is cleared and row 62 is ticked, yet only the clicked rule 61
        // opens.
        List<String> out = run("sql update t_eb_bizruleset set fsyncstatus = null where fid = 61", OPEN, "show billlistap", "select billlistap 62", "link billlistap 61");
        assertEquals(1, out.stream().filter(l -> l.startsWith("show form: eb_rulemanage5 {pkid=61,")).count());
    }

    @Test
    public void deletedOrUnselectedRulesDoNotOpen() {
        // Rule 62, with sync status '2', gets the deleted tip instead of opening.
        assertShown(run(OPEN, "show billlistap", "select billlistap 62", "link billlistap 62"), "tip: 该数据主体系已删除，不允许打开。");
        // With no row selected, the link asks for a refresh, and OK refreshes the list.
        List<String> out = run("select billlistap", "link billlistap 61", "confirm ok");
        assertShown(out, "confirm OK: 数据已经在依赖计算中出现变动，需要重新刷新界面");
        assertShown(out, "refresh billlistap");
        // Without a model, the page only shows a tip asking to add one.
        assertShown(run(OPEN.replace(" model=json:10", "")), "tip: 不存在任何体系，请先新增体系。");
    }
}

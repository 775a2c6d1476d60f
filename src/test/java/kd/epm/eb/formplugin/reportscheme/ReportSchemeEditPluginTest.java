/*
 * Drives the budget scheme edit form through scripted UI steps and SQL. The seed helpers build a
 * model, an org tree, templates and one saved scheme. The tests cover allocating ticked templates
 * to ticked orgs or to the orgs of ticked properties, the checks on save and unallocate, the issue
 * dialog, pickers, tree search and grid layout. Most tests open either a new scheme (OPEN) or
 * saved scheme 90 (BILL), then read back the tables the form writes.
 */
package kd.epm.eb.formplugin.reportscheme;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class ReportSchemeEditPluginTest extends PluginTestCase {

    /**
     * Fully qualified class of the plugin under test, shared by both ways of opening the form.
     */
    private static final String PLUGIN = "kd.epm.eb.formplugin.reportscheme.ReportSchemeEditPlugin";
    private static final String OPEN = "open eb_rptscheme " + PLUGIN + " model=10";
    /**
     * Opens the saved scheme 90 as a bill of model 10, while OPEN starts a new scheme.
     */
    private static final String BILL = "bill eb_rptscheme eb_rptscheme " + PLUGIN + " 90 model=10";

    /** Model 10: Entity 201 > 华东 202 > 上海 203, 华南 204 (disabled); system view 301; business model 7 with dataset 31,
     *  budget templates 41, 42 and apply template 51; a rule on dataset 31; property value 82 carried by 上海. */
    private void seed() {
        // The last step makes user 1 current, which the save checks later expect in fcreatorid and
        // fmodifierid.
        run("sql insert into t_bos_user (fid, fnumber, fname) values (1, 'u1', '张三')",
            "sql insert into t_eb_model (fid, fnumber, fshownumber, fname) values (10, 'M1', 'M1', '体系一'), (20, 'M2', 'M2', '体系二')",
            "sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (102, 10, 'Entity', '组织', 1)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq, fdisable) values"
                + " (201, 10, 102, 'Entity', '组织', 0, 1, 0), (202, 10, 102, 'E1', '华东', 201, 2, 0),"
                + " (203, 10, 102, 'E11', '上海', 202, 3, 0), (204, 10, 102, 'E2', '华南', 201, 4, 1)",
            "sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fissysview) values"
                + " (301, 10, 102, 'V1', '组织视图', 0, true), (302, 10, 102, 'V2', '子视图', 301, false), (303, 20, 102, 'V3', '他体系视图', 0, false)",
            "sql insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (7, 10, 'B1', '业务模型一'), (8, 20, 'B2', '业务模型二')",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (31, 10, 'D1', '数据集一', 7)",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname, fdatasetid) values (41, 10, 'T1', '模板一', 31), (42, 10, 'T2', '模板二', 31)",
            "sql insert into t_eb_applytemplate (fid, fmodelid, fnumber, fname) values (51, 10, 'A1', '申报一')",
            "sql insert into t_eb_bizruleset (fid, fmodelid, fnumber, fname, fbizmodels) values (61, 10, 'R1', '规则一', '31')",
            "sql insert into t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname) values (81, 10, 102, 'P1', '区域')",
            "sql insert into t_eb_custompropertyvalue (fid, fmodelid, fpropertyid, fnumber, fname) values (82, 10, 81, 'SH', '沪')",
            "sql insert into t_eb_memberpropvalue (fid, fmodelid, fmemberid, fpropvalueid) values (83, 10, 203, 82)",
            "user 1");
    }

    /** Scheme 90 'S1': T1 on 华东 and all below, T2 on 华东 only, A1 on 上海; issued to year 701, data type 702, version 703. */
    private void seedScheme() {
        seed();
        // The scheme stores apply scope '1' and status true. In the record rows, org range '90'
        // and '10' carry the meanings given in the helper's comment.
        run("sql insert into t_eb_rptscheme (fid, fnumber, fname, fmodelid, fbizrangeid, forgviewid, fapplyscope, fstatus, fseq)"
                + " values (90, 'S1', '方案一', 10, 7, 301, '1', true, 1)",
            "sql insert into t_eb_templateorg (fid, fschemeid, ftemplatetype, ftemplateid, fapplytemplateid, forgid, forgrange, fseq) values"
                + " (91, 90, '0', 41, null, 202, '90', 1), (92, 90, '0', 42, null, 202, '10', 2), (93, 90, '1', null, 51, 203, '10', 3)",
            "sql insert into t_eb_schemeassign (fid, fschemeid, fyear, fdatatype, fversion) values (95, 90, 701, 702, 703)");
    }

    @Test
    public void newSchemeTakesTheModelsOnlyBusinessModelAndHidesItsApplyScope() {
        seed();
        // Model 10 has only business model 7, so a new scheme picks it without being told.
        List<String> out = run(OPEN, "show");
        assertShown(out, "bizrange = eb_businessmodel#7");
        assertShown(out, "enable true: orgview");
        assertShown(out, "applyscope = 1");
        assertShown(out, "visible false: applyscope");
    }

    @Test
    public void allocateAssignsTickedTemplatesToTickedOrgsAndSavesTheScheme() {
        seed();
        // Ticks budget template 41 and apply template 51 against 华东 202, then allocates, which
        // also saves the scheme.
        List<String> out = run(OPEN, "set number S1", "set name \"方案一\"", "set bizrange 7", "set orgview 301",
            "check templatetree 41 51", "check orgtree 202", "click btn_allocate",
            "sql select ftemplatetype, ftemplateid, fapplytemplateid, forgid, forgrange, fseq from t_eb_templateorg order by fseq",
            "sql select fnumber, fname, fmodelid, fbizrangeid, forgviewid, fapplyscope, fseq, fcreatorid from t_eb_rptscheme",
            "sql select fruleid, ftemplateid, fbizrangeid from t_eb_rulerelation");
        assertShown(out, "success: 分配成功。");
        assertShown(out, "enable false: number,bizrange,orgview");
        // Each record gets org range 10, and fseq numbers the records in order, so 51 on 上海 203 is
        // number 4.
        assertShown(out, "{ftemplatetype=0, ftemplateid=41, fapplytemplateid=null, forgid=202, forgrange=10, fseq=1}");
        assertShown(out, "{ftemplatetype=1, ftemplateid=null, fapplytemplateid=51, forgid=202, forgrange=10, fseq=2}");
        // 上海 203 gets records though only 202 was ticked; the tree then reports 202 and 203 as
        // unticked.
        assertShown(out, "{ftemplatetype=1, ftemplateid=null, fapplytemplateid=51, forgid=203, forgrange=10, fseq=4}");
        assertShown(out, "{fnumber=S1, fname=方案一, fmodelid=10, fbizrangeid=7, forgviewid=301, fapplyscope=1, fseq=1, fcreatorid=1}");
        // Rule 61 names dataset 31, which template 41 belongs to, so a rule relation is written
        // for 41 with business model 7.
        assertShown(out, "{fruleid=61, ftemplateid=41, fbizrangeid=7}");
        assertShown(out, "tree orgtree: uncheck 202,203");
    }

    @Test
    public void allocateSkipsDisabledOrgsAndExistingPairsAndTakesOrgsOfTickedProperties() {
        seedScheme();
        // 204 is disabled, and property value 82 is carried by 上海 203. So the disabled org is
        // skipped with a tip, and the property adds 203 for template 42.
        List<String> out = run(BILL, "check templatetree 42", "check orgtree 204", "check proptree 82", "click btn_allocate",
            "sql select forgid from t_eb_templateorg where ftemplateid = 42 order by forgid");
        assertShown(out, "tip: 不存在任何组织成员的记录不会添加到已分配列表。");
        assertShown(out, "success: 分配成功。");
        assertShown(out, "{forgid=203}");
        // Allocating 42 to 203 a second time is a duplicate pair. The form only tips and does not
        // report success.
        out = run("check templatetree 42", "check orgtree 203", "click btn_allocate");
        assertShown(out, "tip: 重复的模板与组织组合不会添加到已分配列表。");
        assertNotShown(out, "success: 分配成功。");
    }

    @Test
    public void allocateByATickedPropertyWithoutAnOrgViewTakesTheDefaultView() {
        seed();
        // Neither a business model nor an org view is set, yet the property still resolves to its
        // org 203.
        List<String> out = run(OPEN, "set number S1", "set name \"方案一\"", "check templatetree 41", "check proptree 82",
            "click btn_allocate", "sql select forgid from t_eb_templateorg");
        assertShown(out, "success: 分配成功。");
        assertShown(out, "{forgid=203}");
    }

    @Test
    public void tickingAPropertyWithoutAnOrgViewShowsTheRecordsOfItsOrgs() {
        seed();
        // After the allocation, ticking property 82 filters the grid to the records of its org.
        List<String> out = run(OPEN, "set number S1", "set name \"方案一\"", "check templatetree 41", "check orgtree 202",
            "click btn_allocate", "check proptree 82", "show allocateentity");
        // Only the first grid row may exist, and it must belong to 203.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("allocateentity[0] ") && l.contains("orgnumber=epm_entitymembertree#203")));
        assertTrue(out.stream().noneMatch(l -> l.startsWith("allocateentity[1] ")));
    }

    @Test
    public void applyTemplatesStopAtTenPerOrg() {
        seed();
        StringBuilder values = new StringBuilder();
        // Builds ten rows, ids 520 to 529. For example, i=0 gives "(520, 10, 'A20', '申报')" and i=1
        // gives ", (521, 10, 'A21', '申报')". With the seeded 51 there are eleven apply templates
        // under the aptemplate node.
        for (int i = 0; i < 10; i++) {
            values.append(i == 0 ? "" : ", ").append("(").append(520 + i).append(", 10, 'A2").append(i).append("', '申报')");
        }
        List<String> out = run("sql insert into t_eb_applytemplate (fid, fmodelid, fnumber, fname) values " + values,
            OPEN, "set number S1", "set name \"方案一\"", "set bizrange 7", "check templatetree aptemplate", "check orgtree 203",
            "click btn_allocate", "sql select count(*) n from t_eb_templateorg");
        assertShown(out, "tip: 同一个组织不能分配超过十个申报模板");
        // Ticking the whole apply-template node against 上海 203 would give eleven records, but
        // allocation stops at ten and tips.
        assertShown(out, "{n=10}");
    }

    @Test
    public void saveChecksNumberAndNameBeforeWriting() {
        seedScheme();
        // Each save fails a different check in turn: "S.1" has a period, S1 is taken by scheme 90,
        // and 方案一 is scheme 90's name. With 方案二 the values pass, but the new scheme has no
        // records.
        List<String> out = run(OPEN, "set bizrange 7", "set number S.1", "click btn_save", "set number S1", "click btn_save",
            "set number S2", "set name \"方案一\"", "click btn_save", "set name \"方案二\"", "click btn_save");
        assertShown(out, "tip: 编码只可包含半角数字和半角字母或-，请修改后重试");
        assertShown(out, "tip: 体系中已存在该编码的方案，请修改后重试。");
        assertShown(out, "tip: 体系中已存在该名称的方案，请修改后重试。");
        assertShown(out, "tip: 编制方案至少包含一条已分配的记录");
        // No failed save writes a row, so only the seeded scheme 90 remains.
        assertShown(run("sql select count(*) n from t_eb_rptscheme"), "{n=1}");
    }

    @Test
    public void saveRewritesTheSchemeAndItsShownRecords() {
        seedScheme();
        // Saving the opened scheme rewrites it with the new description and the current user as
        // modifier, and keeps its fseq.
        List<String> out = run(BILL, "set description \"年度\"", "click btn_save",
            "sql select fdescription, fmodifierid, fseq from t_eb_rptscheme",
            "sql select ftemplateid, fapplytemplateid, forgid, forgrange from t_eb_templateorg order by fseq");
        assertShown(out, "success: 保存成功。");
        assertShown(out, "{fdescription=年度, fmodifierid=1, fseq=1}");
        // The records are written back with the values they were loaded with, range 90 included.
        assertShown(out, "{ftemplateid=41, fapplytemplateid=null, forgid=202, forgrange=90}");
        assertShown(out, "{ftemplateid=null, fapplytemplateid=51, forgid=203, forgrange=10}");
    }

    @Test
    public void unallocateKeepsRowsWithApprovalBillsOrApplyBillsAndDeletesTheOthersWithTheirReports() {
        seedScheme();
        // Report 96, on template 41 and 上海 203, carries approval bill 99, and report 97 on
        // template 42 and 华东 202 carries 0. Apply bill 98 uses apply template 51 on 203.
        List<String> out = run("sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fentity, fyear, fdatatype, fversion, fapprovebill)"
                + " values (96, 10, 41, 203, 701, 702, 703, 99), (97, 10, 42, 202, 701, 702, 703, 0)",
            "sql insert into t_eb_applybill (fid, fschemeid, fapplytemplateid, forgid, forgrange) values (98, 90, 51, 203, '10')",
            BILL, "select allocateentity 0 1 2", "click btn_unallocate",
            "sql select fid from t_eb_templateorg order by fid", "sql select fid from t_eb_reportprocess");
        assertShown(out, "operation result: 2 errors");
        assertNotShown(out, "success: 反分配成功。");
        // Record 91 puts T1 on 华东 and all below, which covers the approved report on 203, so it
        // stays; record 93 stays because of its apply bill.
        assertShown(out, "{fid=91}");
        // Record 92 has only the report without an approval bill, so it is deleted and report 97
        // goes with it.
        assertNotShown(out, "{fid=92}");
        assertShown(out, "{fid=93}");
        assertShown(out, "{fid=96}");
        assertNotShown(out, "{fid=97}");
        // Unallocating the kept row alone still fails, now with one error.
        out = run("select allocateentity 0", "click btn_unallocate");
        assertShown(out, "operation result: 1 errors");
    }

    @Test
    public void unallocateLeavesAtLeastOneRecordAndOtherwiseSucceeds() {
        seedScheme();
        // Unallocating all three shown records would leave the scheme empty, so the form tips and
        // keeps them.
        List<String> out = run(BILL, "select allocateentity 0 1 2", "click btn_unallocate");
        assertShown(out, "tip: 编制方案至少包含一条已分配的记录");
        // Grid row 1 is record 92 (T2 on 华东), and with nothing blocking it the unallocate
        // succeeds.
        out = run("select allocateentity 1", "click btn_unallocate", "show allocateentity", "sql select fid from t_eb_templateorg order by fid");
        assertShown(out, "success: 反分配成功。");
        assertNotShown(out, "{fid=92}");
        assertShown(out, "{fid=93}");
    }

    @Test
    public void assignOpensTheIssueDialogOfASavedScheme() {
        seedScheme();
        // A new scheme has no id yet, so the issue dialog cannot open.
        assertShown(run(OPEN, "click btn_assign"), "tip: 请先保存当前方案。");
        List<String> out = run(BILL, "click btn_assign", "return \"下达成功\"");
        // The dialog gets the scheme's id, business model, model, name and apply scope. The text
        // the dialog returns is then shown as a success message.
        assertShown(out, "show form: eb_assignscheme_new {bizRanges=[\"7\"], bizModelId=7, schemeIds=[\"90\"], model=10, showText=方案一, applyScopes=[\"1\"]}");
        assertShown(out, "success: 下达成功");
    }

    @Test
    public void openShowsTheRecordsAndNeedsAModel() {
        seedScheme();
        // The model parameter is left out here, which triggers the error.
        assertShown(run("open eb_rptscheme " + PLUGIN), "error: 体系为空。");
        List<String> out = run(BILL, "show allocateentity", "check orgtree 203", "show allocateentity");
        assertShown(out, "tree templatetree: node 0 全部模板");
        assertShown(out, "tree orgtree: node 201 组织");
        assertShown(out, "tree proptree: node root 全部属性");
        // Both org columns print the base-data reference for member 202. allocatetime is null
        // because the seed does not set it.
        assertShown(out, "allocateentity[1] tempnumber=T2 tempname=模板二 tempid=42 templatetype=0 orgnumber=epm_entitymembertree#202"
            + " orgname=epm_entitymembertree#202 orgrange=10 allocatetime=null id1=92");
        assertShown(out, "allocateentity[0] tempnumber=A1 tempname=申报一 tempid=51 templatetype=1 orgnumber=epm_entitymembertree#203"
            + " orgname=epm_entitymembertree#203 orgrange=10 allocatetime=null id1=93");
    }

    @Test
    public void pickersOfferTheModelsBusinessModelsAndViewsOfItsEntityBaseView() {
        seedScheme();
        // The business-model picker lists only model 10's business models. After 7 is picked, the
        // view picker lists model 10's views 301 and 302 but not view 303 of model 20.
        List<String> out = run(BILL, "f7 bizrange", "return rows 7", "f7 orgview");
        assertShown(out, "f7 row: 7 B1 业务模型一");
        assertNotShown(out, "f7 row: 8 B2 业务模型二");
        assertShown(out, "f7 row: 301 V1 组织视图");
        assertShown(out, "f7 row: 302 V2 子视图");
        assertNotShown(out, "f7 row: 303 V3 他体系视图");
    }

    @Test
    public void anotherBusinessModelDropsTheSchemesRecords() {
        seedScheme();
        List<String> out = run("sql insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (9, 10, 'B3', '业务模型三')",
            BILL, "set bizrange 9", "sql select count(*) n from t_eb_templateorg");
        assertShown(out, "{n=0}");
    }

    @Test
    public void anotherTemplateShowTypeRebuildsTheTreeKeepingItsTicks() {
        seedScheme();
        // Changing the show type rebuilds the tree and ticks 41 again. The lowercase search "t2"
        // still finds T2.
        List<String> out = run(BILL, "check templatetree 41", "set tempshowtype \"1\"", "search tempsearchap t2");
        assertShown(out, "tree templatetree: check 41");
        assertShown(out, "tree templatetree: focus 42 T2");
    }

    @Test
    public void searchMovesBetweenMatchingTemplates() {
        seedScheme();
        // Each Enter or tempnext moves to the next node whose name contains the text, in tree
        // order: the root, the budget-template group, then 41.
        List<String> out = run(BILL, "search tempsearchap 模板", "click tempnext", "click tempnext", "search orgsearchap");
        assertShown(out, "tree templatetree: focus 0 全部模板");
        assertShown(out, "tree templatetree: focus bgtemplate 预算模板");
        assertShown(out, "tree templatetree: focus 41 模板一");
        // An org search with no text only tips.
        assertShown(out, "tip: 请输入编码或名称后按回车键。");
    }
    @Test
    public void showWayPutsTheOrgOrTheTemplateColumnsFirst() {
        seedScheme();
        // The grid columns follow the chosen show way: "2" puts the org columns first and "1" the
        // template columns. tempid and id1 come last in both.
        List<String> out = run(BILL, "set showway \"2\"", "set showway \"1\"");
        assertShown(out, "grid config eb_rptscheme.allocateentity: orgnumber,orgname,orgrange,tempnumber,tempname,templatetype,allocatetime,tempid,id1");
        assertShown(out, "grid config eb_rptscheme.allocateentity: tempnumber,tempname,templatetype,orgnumber,orgname,orgrange,allocatetime,tempid,id1");
    }

    @Test
    public void theOrgRangeTypeShowsOnTheOrgTabOnly() {
        seedScheme();
        // Switching to the template tab hides the range type, and switching back to the org tab
        // shows it.
        List<String> out = run(BILL, "tab tabap tabtemplate", "tab tabap tabentity");
        assertShown(out, "visible false: orgrangetype");
        assertShown(out, "visible true: orgrangetype");
    }

    @Test
    public void closesWithoutAskingAboutChanges() {
        seedScheme();
        // The description is changed without saving, yet the form closes with no confirm prompt.
        List<String> out = run(BILL, "set description \"年度\"", "close");
        assertShown(out, "close: eb_rptscheme");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("confirm")));
    }
}

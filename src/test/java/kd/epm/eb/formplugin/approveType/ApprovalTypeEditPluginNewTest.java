/*
 * Drives the approval type edit form from end to end. Each test seeds models, business models,
 * datasets, templates and approval types with SQL commands, opens the form for a model and
 * optionally for an existing type by pkId, then scripts field edits, tree checks, clicks and
 * dialog replies. It asserts on the printed output lines and on table rows read back with SQL. Two
 * audit modes are covered: template-only types, whose allocation rows are keyed by template id,
 * and organisation types (audittype "1"), whose rows pair a template with an entity member or a
 * property value. seedOrgs builds on seed, so organisation tests also carry every template-mode
 * row.
 */
package kd.epm.eb.formplugin.approveType;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.db.DataStore;
import kd.epm.eb.formplugin.PluginTestCase;

public class ApprovalTypeEditPluginNewTest extends PluginTestCase {
    /**
     * Ends with "model=" so each caller appends the model id, and for an existing type also "
     * pkId=<id>".
     */
    private static final String OPEN = "open eb_approvaltypeedit_new kd.epm.eb.formplugin.approveType.ApprovalTypeEditPluginNew model=";
    /**
     * Ordered by fid so the printed rows of one type come out in a stable order for assertShown.
     */
    private static final String TYPES = "sql select fid, fnumber, fstatus, fcurdataversion from t_eb_approvaltypeentity order by fid";
    /**
     * Shows which template ids sit in each data version of a type, ordered by type and template.
     */
    private static final String ROWS = "sql select fid, fdataversion, ftemplateid from t_eb_approvaltypeentry order by fid, ftemplateid";

    /**
     * BGMD model 20: business model 801 with datasets 51 (T1, T2) and 52 (T3); enabled type AT0 holds T3;
     * disabled type AT1 (version 1: T2, T1; version 0: T1, used by an approval bill). BG model 10: default business model 802 with T4.
     */
    private void seed() {
        // Every later insert points at model 20 or 10 through fmodelid, so the model rows go in
        // first.
        seedModels();
        // Bill 91 refers to type 81 at version 0, which marks that version as in use. Type 81's
        // version 1 holds 62 at seq 2 and 61 at seq 3, which is why the form later lists T2 before
        // T1.
        run("sql insert into t_eb_businessmodel values (801, 20, 'BM1', '业务模型一'), (802, 10, 'BM2', '默认业务模型')",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (51, 20, 'DS1', '数据集一', 801), (52, 20, 'DS2', '数据集二', 801), (53, 10, 'DS3', '数据集三', 802)",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname, fdatasetid) values (61, 20, 'T1', '收入模板', 51),"
                + " (62, 20, 'T2', '费用模板', 51), (63, 20, 'T3', '资产模板', 52), (64, 10, 'T4', '利润模板', 53)",
            "sql insert into t_eb_approvaltypeentity (fid, fmodelid, fbizmodelid, fnumber, fname, fdesc, faudit_type, fstatus, fcurdataversion)"
                + " values (71, 20, 801, 'AT0', '已有', null, '0', 1, 0), (81, 20, 801, 'AT1', '类型一', '说明', '0', 0, 1)",
            "sql insert into t_eb_approvaltypeentry (fentryid, fid, fseq, fdataversion, faudittype, ftemplateid) values (72, 71, 1, 0, '0', 63), (82, 81, 1, 0, '0', 61), (83, 81, 2, 1, '0', 62), (84, 81, 3, 1, '0', 61)",
            "sql insert into t_eb_approvebill (fid, fapprovetype, fapprovetypeversion) values (91, 81, 0)");
    }

    @Test
    public void opensNewAndExistingTypes() {
        seed();
        // Without a model= argument the form only shows the empty-system tip.
        assertShown(run("open eb_approvaltypeedit_new kd.epm.eb.formplugin.approveType.ApprovalTypeEditPluginNew"), "tip: 体系为空，请联系管理员");
        List<String> out = run(OPEN + "10", "show");
        // For model 10 the business model field is hidden and filled with its default business
        // model 802, and the tree starts at that model.
        assertShown(out, "visible false: bizmodel");
        assertShown(out, "tree temp_tree: node 0 默认业务模型");
        assertShown(out, "bizmodel = 默认业务模型");
        assertShown(out, "enable false: audittype");
        // Opening type 81 shows its current version 1 (T2, then T1), not version 0's T1, and locks
        // the number field.
        out = run(OPEN + "20 pkId=81", "show", "show entryentity_allocate");
        assertShown(out, "visible true: bizmodel");
        assertShown(out, "enable false: number");
        assertShown(out, "name = 类型一");
        assertShown(out, "status = false");
        assertShown(out, "entryentity_allocate[0] allocatesign=62 tempnumber=T2 tempname=费用模板");
        assertShown(out, "entryentity_allocate[1] allocatesign=61 tempnumber=T1 tempname=收入模板");
    }

    @Test
    public void savesNewTypeWithItsTemplates() {
        seed();
        // Checking template 64 and clicking btn_add before btn_save is what puts an allocation row
        // into the saved type.
        List<String> out = run(OPEN + "10", "set number \"AT2\"", "set name \"类型二\"", "set status true", "check temp_tree 64",
            "click btn_add", "click btn_save", "sql select t.fnumber, t.fstatus, t.fcurdataversion, e.fdataversion, e.ftemplateid"
            + " from t_eb_approvaltypeentity t join t_eb_approvaltypeentry e on e.fid = t.fid where t.fnumber = 'AT2'", "click btn_close");
        assertShown(out, "success: 保存成功。");
        assertShown(out, "log: 新增 编码AT2，新增成功");
        // A new type starts at current version 0, and its entries are written at version 0 too.
        assertShown(out, "{fnumber=AT2, fstatus=1, fcurdataversion=0, fdataversion=0, ftemplateid=64}");
        assertShown(out, "close: eb_approvaltypeedit_new");
    }

    @Test
    public void editKeepsOnlyVersionsInUse() {
        seed();
        // Removing row 0 (T2) and saving leaves version 0 alone because bill 91 still uses it.
        // Version 1 holds no bill, so it is dropped, and the remaining T1 is written as version 2,
        // one past the highest version.
        List<String> out = run(OPEN + "20 pkId=81", "select entryentity_allocate 0", "click btn_remove", "click btn_save", ROWS);
        assertShown(out, "log: 修改 编码AT1，修改成功");
        assertShown(out, "{fid=81, fdataversion=0, ftemplateid=61}");
        assertShown(out, "{fid=81, fdataversion=2, ftemplateid=61}");
        assertNotShown(out, "{fid=81, fdataversion=1, ftemplateid=61}");
        // Runs on the form still open from the previous call. Enabling and saving again keeps
        // version 2 current, with T1 in it.
        out = run("set status true", "click btn_save", TYPES, ROWS);
        assertShown(out, "{fid=81, fnumber=AT1, fstatus=1, fcurdataversion=2}");
        assertShown(out, "{fid=81, fdataversion=2, ftemplateid=61}");
    }

    @Test
    public void addsCheckedTemplatesNotHeldElsewhere() {
        seed();
        // Checking dataset node ds_51 checks T1 and T2, and 63 adds T3. T3 is held by enabled type
        // AT0, so it is skipped with a tip. Adding T1 a second time gives no extra row.
        List<String> out = run(OPEN + "20", "set bizmodel 801", "check temp_tree ds_51 63", "click btn_add", "show entryentity_allocate",
            "check temp_tree 61", "click btn_add", "show entryentity_allocate");
        // The label counts the three checked templates (T1, T2, T3), not the dataset node.
        assertShown(out, "label label_temp_focus: 3");
        assertShown(out, "tip: 部分模板已分配到审批类型【已有】中，已忽略。");
        assertShown(out, "entryentity_allocate[1] allocatesign=62 tempnumber=T2 tempname=费用模板");
        assertNotShown(out, "entryentity_allocate[2] allocatesign=61 tempnumber=T1 tempname=收入模板");
        assertNotShown(out, "entryentity_allocate[2] allocatesign=63 tempnumber=T3 tempname=资产模板");
    }

    @Test
    public void saveChecksNumberRangeAndConflicts() {
        seed();
        // The first save fails because AT1 already exists. The second, with a new number but
        // enabled and with no rows, fails for an empty range.
        List<String> out = run(OPEN + "20", "set bizmodel 801", "set number \"AT1\"", "set name \"重复\"", "click btn_save",
            "set number \"AT3\"", "set status true", "click btn_save");
        assertShown(out, "error: 保存失败，编码已存在。");
        assertShown(out, "error: 保存失败，启用的审批类型中审批范围不允许为空。");
        // Repoints AT0's entry to template 62 while AT0 is on version 0. Enabling AT1, whose
        // version 1 holds 62, then clashes with AT0.
        out = run(OPEN + "20 pkId=81", "sql update t_eb_approvaltypeentity set fcurdataversion = 0 where fid = 71",
            "sql update t_eb_approvaltypeentry set ftemplateid = 62 where fentryid = 72", "set status true", "click btn_save", TYPES);
        assertShown(out, "error: 保存失败，已分配的记录与审批类型【已有】中的已分配记录冲突，请检查。");
        // The failed save leaves AT1 disabled at version 1.
        assertShown(out, "{fid=81, fnumber=AT1, fstatus=0, fcurdataversion=1}");
    }

    @Test
    public void closeAsksWhenChanged() {
        seed();
        // Saving first clears the changed state, so only the later desc edit makes close ask.
        // Cancel keeps the form open, and the second close with ok shuts it.
        List<String> out = run(OPEN + "20 pkId=81", "click btn_save", "set desc \"新说明\"", "click btn_close", "confirm cancel", "click btn_close", "confirm ok");
        assertShown(out, "confirm OKCancel: 存在未保存的数据，是否退出？");
        assertShown(out, "close: eb_approvaltypeedit_new");
    }

    @Test
    public void searchStepsThroughTemplates() {
        seed();
        // The search term matches the names of T1, T2 and T3 in business model 801. Three next
        // clicks step past the last match and bring up the last-item tip before pre steps back.
        List<String> out = run(OPEN + "20", "set bizmodel 801", "search temp_search 模板", "click next_temp", "click next_temp",
            "click next_temp", "click pre_temp");
        assertShown(out, "tree temp_tree: focus 61 收入模板");
        assertShown(out, "tree temp_tree: focus 63 资产模板");
        assertShown(out, "tip: 当前选中的是最后一条内容。");
    }

    @Test
    public void bizModelPickerOffersTheModelsOwn() {
        seed();
        // Business model 803 belongs to model 10, so the picker on model 20 must leave it out and
        // list 801.
        run("sql insert into t_eb_businessmodel values (803, 10, 'BM3', '其他')");
        List<String> out = run(OPEN + "20", "f7 bizmodel");
        assertShown(out, "f7 row: 801 BM1 业务模型一");
        assertNotShown(out, "f7 row: 803 BM3 其他");
    }

    @Test
    public void showWayReordersAllocationColumns() {
        seed();
        // Takes the first metadata line printed after showway is set to "1". The allocation
        // columns must run allocatesign, entity_name, entityrange (a required combo with items 10
        // and 90), then tempnumber.
        String line = run(OPEN + "20", "set showway \"1\"").stream().filter(l -> l.startsWith("metadata ")).findFirst().get();
        assertTrue(line, line.matches(".*allocatesign.*entity_name.*entityrange, name=组织范围, items=\\[10, 90\\], mustInput=true.*tempnumber.*"));
    }

    @Test
    public void selectAllCountsTemplatesOnly() {
        seed();
        // Select-all on business model 801 counts the three templates and not the two dataset
        // nodes. Clear unchecks root node 0, and shrink collapses ds_51.
        List<String> out = run(OPEN + "20", "set bizmodel 801", "click select_all_temp", "click clear_all_temp", "click shrink_all_temp");
        assertShown(out, "label label_temp_focus: 3");
        assertShown(out, "tree temp_tree: uncheck 0");
        assertShown(out, "tree temp_tree: collapse ds_51");
    }

    @Test
    public void pickedOrganisationsFillTheEntityRows() {
        seed();
        // The entity picker needs model 20's Entity dimension (105) and member 301 to exist.
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (105, 20, 'Entity', '组织', 2)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (301, 20, 105, 'E1', '总部', 0)");
        // The return command stands for the picker's reply, giving member 301 with scope 90. The
        // second select_entity click hands the current rows back to the picker.
        List<String> out = run(OPEN + "20", "click select_entity", "return objects [{\"mid\":301,\"scope\":\"90\",\"type\":\"0\"}]",
            "show entryentity", "click select_entity");
        assertShown(out, "entryentity[0] entitytypeclass=epm_entitymembertree entity=epm_entitymembertree#301 entity_range=90");
        // The last output line is the second picker call, carrying the chosen rows as a
        // member-to-scope map.
        assertTrue(out.get(out.size() - 1).contains("selectIds={301=90}"));
    }

    /**
     * Switches the form to organisation audit mode, in which rows pair templates with
     * organisations.
     */
    private static final String ORG_TYPE = "set audittype \"1\"";

    /**
     * Model 20's Entity: 总部 (301) over 华东公司 (302), 华南公司 (303), 西北公司 (304); the business model's view 401 leaves out 304;
     * property 区域 (201) with 东部公司 (211, held by 302) and 南部公司 (212). Disabled type AO holds T1 with 总部 and all below it.
     */
    private void seedOrgs() {
        // Builds on seed, so types AT0 and AT1 and templates T1..T4 are present as well.
        seed();
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (105, 20, 'Entity', '组织', 2)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values (301, 20, 105, 'E1', '总部', 0, 1),"
                + " (302, 20, 105, 'E2', '华东公司', 301, 2), (303, 20, 105, 'E3', '华南公司', 301, 3), (304, 20, 105, 'E4', '西北公司', 301, 4)",
            "sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname) values (401, 20, 105, 'V1', '管理视图')",
            "sql insert into t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fparentid, fdseq) values"
                + " (411, 20, 105, 401, 301, 0, 1), (412, 20, 105, 401, 302, 411, 2), (413, 20, 105, 401, 303, 411, 3)",
            "sql insert into t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname) values (201, 20, 105, 'P1', '区域')",
            "sql insert into t_eb_custompropertyvalue (fid, fmodelid, fpropertyid, fnumber, fname) values (211, 20, 201, 'east', '东部公司'), (212, 20, 201, 'south', '南部公司')",
            "sql insert into t_eb_memberpropvalue values (221, 20, 302, 211)",
            "sql insert into t_eb_approvaltypeentity (fid, fmodelid, fbizmodelid, fnumber, fname, faudit_type, fstatus, fcurdataversion)"
                + " values (75, 20, 801, 'AO', '按组织', '1', 0, 0)",
            "sql insert into t_eb_approvaltypeentry values (76, 75, 1, 0, '1', 61, 301, 90, '0')");
    }

    @Test
    public void orgTypeShowsEntityMembersOfTheViewAndPropertyValues() {
        seedOrgs();
        // The member tab's select-all counts 3: the view's members 301, 302 and 303, leaving out
        // 304. The property tab's select-all shows a larger count.
        List<String> out = run(OPEN + "20", ORG_TYPE, "set bizmodel 801", "show", "tab tabap member", "click select_all_member",
            "tab tabap custom", "click select_all_member");
        assertShown(out, "visible false: allocatesign");
        assertShown(out, "tree member_tree: node 0 组织");
        assertShown(out, "tree custom_tree: node 0 自定义属性");
        assertShown(out, "view = eb_dimensionview#401");
        assertShown(out, "label label_entity_focus: 3");
        assertShown(out, "label label_entity_focus: 5");
    }

    @Test
    public void orgTypeSearchesBothTrees() {
        seedOrgs();
        // Searching the member tree only reaches 302 and 303, since 304 is outside view 401. The
        // property tree search reaches 211 and 212.
        List<String> out = run(OPEN + "20", ORG_TYPE, "set bizmodel 801", "tab tabap member", "check member_tree 302",
            "search member_search 公司", "click next_member", "click next_member", "tab tabap custom", "check custom_tree 212",
            "search custom_search 公司", "click next_custom", "click pre_custom");
        assertShown(out, "label label_entity_focus: 2");
        assertShown(out, "tree member_tree: focus 303 华南公司");
        assertNotShown(out, "tree member_tree: focus 304 西北公司");
        assertShown(out, "tip: 当前选中的是最后一条内容。");
        assertShown(out, "tree custom_tree: focus 212 南部公司");
        assertShown(out, "tree custom_tree: focus 211 东部公司");
    }

    @Test
    public void orgTypeAddsTemplatesWithChosenOrganisations() {
        seedOrgs();
        // The picker returns member 302 (type "1", scope 90) and property value 211 (type "2",
        // scope 10). With the tree-checked 303, template 62 gives three rows keyed
        // template_type_id. Picker type "1" becomes row type 0, "2" becomes 1, and the
        // tree-checked member gets scope 10. The second btn_add adds no fourth row.
        List<String> out = run(OPEN + "20", ORG_TYPE, "set bizmodel 801", "click select_entity",
            "return objects [{\"mid\":302,\"scope\":\"90\",\"type\":\"1\"},{\"mid\":211,\"scope\":\"10\",\"type\":\"2\"}]",
            "tab tabap member", "check member_tree 303", "check temp_tree 62", "click btn_add", "click btn_add", "show entryentity_allocate");
        assertShown(out, "entryentity_allocate[0] allocatesign=62_0_302 tempnumber=T2 tempname=费用模板 entity_number=E2 entity_name=华东公司 entityrange=90 type=0");
        assertShown(out, "entryentity_allocate[1] allocatesign=62_1_211 tempnumber=T2 tempname=费用模板 entity_number=east entity_name=东部公司 entityrange=10 type=1");
        assertShown(out, "entryentity_allocate[2] allocatesign=62_0_303 tempnumber=T2 tempname=费用模板 entity_number=E3 entity_name=华南公司 entityrange=10 type=0");
        assertNotShown(out, "entryentity_allocate[3] allocatesign=62_0_302 tempnumber=T2 tempname=费用模板 entity_number=E2 entity_name=华东公司 entityrange=90 type=0");
    }

    @Test
    public void orgTypeSavesAndReopensItsRows() {
        seedOrgs();
        // Saves organisation type AO2 holding template 62 for tree-checked member 302.
        run(OPEN + "20", ORG_TYPE, "set bizmodel 801", "set number \"AO2\"", "set name \"组织二\"", "set status true",
            "tab tabap member", "check member_tree 302", "check temp_tree 62", "click btn_add", "click btn_save");
        // The new type's fid is generated on save, so it is read back by number before the checks.
        Object id = DataStore.select("select fid from t_eb_approvaltypeentity where fnumber = 'AO2'").get(0).values().iterator().next();
        // Besides the entry row, the save records member 302 of dimension 105 in t_eb_memberquote
        // against the new type id.
        List<String> out = run("sql select fdataversion, faudittype, ftemplateid, fentityid, fentityrange, fentitytype from t_eb_approvaltypeentry where fid = " + id,
            "sql select fmemberid, fdimensionid from t_eb_memberquote where fresourceid = " + id, OPEN + "20 pkId=" + id, "show entryentity_allocate");
        assertShown(out, "{fdataversion=0, faudittype=1, ftemplateid=62, fentityid=302, fentityrange=10, fentitytype=0}");
        assertShown(out, "{fmemberid=302, fdimensionid=105}");
        assertShown(out, "entryentity_allocate[0] allocatesign=62_0_302 tempnumber=T2 tempname=费用模板 entity_number=E2 entity_name=华东公司 entityrange=10 type=0");
    }

    @Test
    public void orgTypeRefusesTemplateAndOrganisationHeldByAnEnabledType() {
        seedOrgs();
        // Enabled type BO holds T1 for 302 at scope 10. AO holds T1 for 301 at scope 90, and 302
        // sits under 301.
        run("sql insert into t_eb_approvaltypeentity (fid, fmodelid, fbizmodelid, fnumber, fname, faudit_type, fstatus, fcurdataversion)"
                + " values (77, 20, 801, 'BO', '华东审批', '1', 1, 0)",
            "sql insert into t_eb_approvaltypeentry values (78, 77, 1, 0, '1', 61, 302, 10, '0')");
        // Enabling AO clashes with BO, so the save fails and AO stays disabled at version 0.
        List<String> out = run(OPEN + "20 pkId=75", "set status true", "click btn_save", TYPES);
        assertShown(out, "error: 保存失败，已分配的记录与审批类型【华东审批】中的已分配记录冲突，请检查。");
        assertShown(out, "{fid=75, fnumber=AO, fstatus=0, fcurdataversion=0}");
        // Property value 211 is held by 302, and BO already pairs 302 with T1. So T1 is skipped
        // with a tip, and only T2 gets a row.
        out = run(OPEN + "20", ORG_TYPE, "set bizmodel 801", "tab tabap custom", "check custom_tree 211", "check temp_tree 61 62",
            "click btn_add", "show entryentity_allocate");
        assertShown(out, "tip: 部分组织已分配到审批类型【华东审批】中，已忽略。");
        assertShown(out, "entryentity_allocate[0] allocatesign=62_1_211 tempnumber=T2 tempname=费用模板 entity_number=east entity_name=东部公司 entityrange=10 type=1");
        assertNotShown(out, "entryentity_allocate[1] allocatesign=61_1_211 tempnumber=T1 tempname=收入模板 entity_number=east entity_name=东部公司 entityrange=10 type=1");
    }
}

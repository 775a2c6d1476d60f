package kd.epm.eb.formplugin.approveType;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class ApprovalTypeEditPluginNewTest extends PluginTestCase {
    private static final String OPEN = "open eb_approvaltypeedit_new kd.epm.eb.formplugin.approveType.ApprovalTypeEditPluginNew model=";
    private static final String TYPES = "sql select fid, fnumber, fstatus, fcurdataversion from t_eb_approvaltypeentity order by fid";
    private static final String ROWS = "sql select fid, fdataversion, ftemplateid from t_eb_approvaltypeentry order by fid, ftemplateid";

    /**
     * BGMD model 20: business model 801 with datasets 51 (T1, T2) and 52 (T3); enabled type AT0 holds T3;
     * disabled type AT1 (version 1: T2, T1; version 0: T1, used by an approval bill). BG model 10: default business model 802 with T4.
     */
    private void seed() {
        seedModels();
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
        assertShown(run("open eb_approvaltypeedit_new kd.epm.eb.formplugin.approveType.ApprovalTypeEditPluginNew"), "tip: 体系为空，请联系管理员");
        List<String> out = run(OPEN + "10", "show");
        assertShown(out, "visible false: bizmodel");
        assertShown(out, "tree temp_tree: node 0 默认业务模型");
        assertShown(out, "bizmodel = 默认业务模型");
        assertShown(out, "enable false: audittype");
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
        List<String> out = run(OPEN + "10", "set number \"AT2\"", "set name \"类型二\"", "set status true", "check temp_tree 64",
            "click btn_add", "click btn_save", "sql select t.fnumber, t.fstatus, t.fcurdataversion, e.fdataversion, e.ftemplateid"
            + " from t_eb_approvaltypeentity t join t_eb_approvaltypeentry e on e.fid = t.fid where t.fnumber = 'AT2'", "click btn_close");
        assertShown(out, "success: 保存成功。");
        assertShown(out, "log: 新增 编码AT2，新增成功");
        assertShown(out, "{fnumber=AT2, fstatus=1, fcurdataversion=0, fdataversion=0, ftemplateid=64}");
        assertShown(out, "close: eb_approvaltypeedit_new");
    }

    @Test
    public void editKeepsOnlyVersionsInUse() {
        seed();
        List<String> out = run(OPEN + "20 pkId=81", "select entryentity_allocate 0", "click btn_remove", "click btn_save", ROWS);
        assertShown(out, "log: 修改 编码AT1，修改成功");
        assertShown(out, "{fid=81, fdataversion=0, ftemplateid=61}");
        assertShown(out, "{fid=81, fdataversion=2, ftemplateid=61}");
        assertNotShown(out, "{fid=81, fdataversion=1, ftemplateid=61}");
        out = run("set status true", "click btn_save", TYPES, ROWS);
        assertShown(out, "{fid=81, fnumber=AT1, fstatus=1, fcurdataversion=2}");
        assertShown(out, "{fid=81, fdataversion=2, ftemplateid=61}");
    }

    @Test
    public void addsCheckedTemplatesNotHeldElsewhere() {
        seed();
        List<String> out = run(OPEN + "20", "set bizmodel 801", "check temp_tree ds_51 63", "click btn_add", "show entryentity_allocate",
            "check temp_tree 61", "click btn_add", "show entryentity_allocate");
        assertShown(out, "label label_temp_focus: 3");
        assertShown(out, "tip: 部分模板已分配到审批类型【已有】中，已忽略。");
        assertShown(out, "entryentity_allocate[1] allocatesign=62 tempnumber=T2 tempname=费用模板");
        assertNotShown(out, "entryentity_allocate[2] allocatesign=61 tempnumber=T1 tempname=收入模板");
        assertNotShown(out, "entryentity_allocate[2] allocatesign=63 tempnumber=T3 tempname=资产模板");
    }

    @Test
    public void saveChecksNumberRangeAndConflicts() {
        seed();
        List<String> out = run(OPEN + "20", "set bizmodel 801", "set number \"AT1\"", "set name \"重复\"", "click btn_save",
            "set number \"AT3\"", "set status true", "click btn_save");
        assertShown(out, "error: 保存失败，编码已存在。");
        assertShown(out, "error: 保存失败，启用的审批类型中审批范围不允许为空。");
        out = run(OPEN + "20 pkId=81", "sql update t_eb_approvaltypeentity set fcurdataversion = 0 where fid = 71",
            "sql update t_eb_approvaltypeentry set ftemplateid = 62 where fentryid = 72", "set status true", "click btn_save", TYPES);
        assertShown(out, "error: 保存失败，已分配的记录与审批类型【已有】中的已分配记录冲突，请检查。");
        assertShown(out, "{fid=81, fnumber=AT1, fstatus=0, fcurdataversion=1}");
    }

    @Test
    public void closeAsksWhenChanged() {
        seed();
        List<String> out = run(OPEN + "20 pkId=81", "click btn_save", "set desc \"新说明\"", "click btn_close", "confirm cancel", "click btn_close", "confirm ok");
        assertShown(out, "confirm OKCancel: 存在未保存的数据，是否退出？");
        assertShown(out, "close: eb_approvaltypeedit_new");
    }

    @Test
    public void searchStepsThroughTemplates() {
        seed();
        List<String> out = run(OPEN + "20", "set bizmodel 801", "search temp_search 模板", "click next_temp", "click next_temp",
            "click next_temp", "click pre_temp");
        assertShown(out, "tree temp_tree: focus 61 收入模板");
        assertShown(out, "tree temp_tree: focus 63 资产模板");
        assertShown(out, "tip: 当前选中的是最后一条内容。");
    }

    @Test
    public void bizModelPickerOffersTheModelsOwn() {
        seed();
        run("sql insert into t_eb_businessmodel values (803, 10, 'BM3', '其他')");
        List<String> out = run(OPEN + "20", "f7 bizmodel");
        assertShown(out, "f7 row: 801 BM1 业务模型一");
        assertNotShown(out, "f7 row: 803 BM3 其他");
    }

    @Test
    public void showWayReordersAllocationColumns() {
        seed();
        String line = run(OPEN + "20", "set showway \"1\"").stream().filter(l -> l.startsWith("metadata ")).findFirst().get();
        assertTrue(line, line.matches(".*allocatesign.*entity_name.*entityrange, name=组织范围, items=\\[10, 90\\], mustInput=true.*tempnumber.*"));
    }

    @Test
    public void selectAllCountsTemplatesOnly() {
        seed();
        List<String> out = run(OPEN + "20", "set bizmodel 801", "click select_all_temp", "click clear_all_temp", "click shrink_all_temp");
        assertShown(out, "label label_temp_focus: 3");
        assertShown(out, "tree temp_tree: uncheck 0");
        assertShown(out, "tree temp_tree: collapse ds_51");
    }

    @Test
    public void pickedOrganisationsFillTheEntityRows() {
        seed();
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (105, 20, 'Entity', '组织', 2)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (301, 20, 105, 'E1', '总部', 0)");
        List<String> out = run(OPEN + "20", "click select_entity", "return objects [{\"mid\":301,\"scope\":\"90\",\"type\":\"0\"}]",
            "show entryentity", "click select_entity");
        assertShown(out, "entryentity[0] entitytypeclass=epm_entitymembertree entity=epm_entitymembertree#301 entity_range=90");
        assertTrue(out.get(out.size() - 1).contains("selectIds={301=90}"));
    }
}

/*
 * Drives the data-integration list, filter and log-list plugins through the base runner's text
 * commands. seed builds model 10 with Entity, Account and BudgetPeriod, a dataset tree, input
 * schemes 71 (on) and 72 (off), output scheme 73, three source rows and an existing log, then acts
 * as user 1. The list shows the input schemes under the focused tree node and opens the filter,
 * log and query forms from the selection. The filter's sync writes budget data or output rows and
 * a log with counts and per-row messages, and it follows the delete-old-data and entity-permission
 * switches.
 */
package kd.epm.eb.formplugin.dataintegration.plugin;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class DataIntegrationPluginTest extends PluginTestCase {

    private static final String PKG = "kd.epm.eb.formplugin.dataintegration.plugin.";
    /**
     * easdbId=db1 is a list parameter that is later passed on to the new-scheme form.
     */
    private static final String LIST = "list eb_integration_list eb_integration " + PKG + "DataIntegrationListPlugin easdbId=db1";
    /**
     * Opens the filter for scheme 71 in model 10, with both values passed as json parameters.
     */
    private static final String FILTER = "open eb_integration_filter " + PKG + "DataIntegrationFilterEditPlugin id=json:71 model=json:10";
    private static final String LOGS = "list eb_integration_log eb_integration_log " + PKG + "DataIntegrationLogListPlugin";
    /**
     * Gives user 2 a permission row on member 202 (E01) only, so with the entity filter on, E02 is
     * not writable for that user.
     */
    private static final String PERM = "sql insert into t_eb_dimmembperm (fid, fmodelid, fbizmodelid, fdimensionid, fuserid, fmemberid, fpermval)"
            + " values (1, 10, 1, 101, 2, 202, 2)";

    /** Model 10 (user 1 manages it): dataset 31 in catalog 6 under root catalog 5, dataset 32 in 5; input schemes 71 (on), 72 (off), output 73. */
    @Before
    public void seed() {
        // Source row 83 names E09, which is not an Entity member; this produces the failure
        // counted in the sync test. User 1 holds the model permission and user 2 does not, and the
        // final command makes user 1 current.
        run("sql insert into t_bos_user (fid, fnumber, fname) values (1, 'u1', '张三'), (2, 'u2', '李四')",
            "sql insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (10, 'M1', 'M1', '体系一', '3')",
            "sql insert into t_eb_modelperm values (1, 10, 1, 1, true)",
            "sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (101, 10, 'Entity', '组织', 1),"
                + " (102, 10, 'Account', '科目', 2), (103, 10, 'BudgetPeriod', '期间', 3)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values"
                + " (201, 10, 101, 'Entity', '组织', 0, 1), (202, 10, 101, 'E01', '华东', 201, 2), (203, 10, 101, 'E02', '华南', 201, 3)",
            "sql insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values"
                + " (301, 10, 102, 'Account', '科目', 0, 1), (302, 10, 102, 'A01', '收入', 301, 2)",
            "sql insert into t_eb_businessmodel values (1, 10, 'B1', '业务模型')",
            "sql insert into t_eb_datasetcatalog (fid, fmodelid, fnumber, fname, fparentid) values (5, 10, 'C0', '数据集', 0), (6, 10, 'C1', '分类一', 5)",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (31, 10, 'D1', '数据集一', 1), (32, 10, 'D2', '数据集二', 1)",
            "sql update t_eb_dataset set fcatalogid = case fid when 31 then 6 when 32 then 5 else fcatalogid end",
            "sql insert into t_eb_datasetdim (fentryid, fid, fseq, fdimensionid, fviewid) values (1, 31, 1, 101, 0), (2, 31, 2, 102, 0), (3, 31, 3, 103, 0)",
            "sql insert into t_eb_integration values (71, 'I1', '采集一', 10, 31, 'input', true, 'T1'), (72, 'I2', '采集二', 10, 32, 'input', false, 'T2'),"
                + " (73, 'O1', '输出一', 10, 31, 'output', true, 'T3')",
            "sql insert into t_eb_integration_dimmap values (1, 71, 1, 'org', 'Entity'), (2, 71, 2, 'acct', 'Account'), (3, 71, 3, '', 'BudgetPeriod')",
            "sql insert into t_eb_integration_srcdata values (81, 71, 'org=E01;acct=A01', 100), (82, 71, 'org=E02;acct=A01', 200), (83, 71, 'org=E09;acct=A01', 5)",
            "sql insert into t_eb_integration_log (fid, fintegrationid, fscope) values (91, 71, '组织：E01,E02；科目：A01'), (92, 72, '')",
            "sql insert into t_eb_integration_logdet (fid, flogid, fintegrationid) values (93, 91, 71)",
            "user 1");
    }

    private long rows(List<String> out) {
        // Counts only the lines the runner prints for list rows, ignoring titles, trees and tips.
        return out.stream().filter(l -> l.startsWith("billlistap: {id=")).count();
    }

    @Test
    public void listShowsTheDatasetTreeAndTheInputSchemesOfTheFocusedNode() {
        List<String> out = run(LIST, "show billlistap");
        assertShown(out, "title filtercontainerap: 数据集成列表");
        assertShown(out, "tree datasettree: node 5 数据集");
        // The root catalog 5 is focused first, and its two rows are the input schemes 71 (dataset
        // 31, via catalog 6) and 72 (dataset 32); output scheme 73 is not listed. Node 6 leaves
        // only 71, and node 0 matches nothing.
        assertEquals(2, rows(out));
        assertEquals(1, rows(run("select datasettree 6", "show billlistap")));
        assertEquals(0, rows(run("select datasettree 0", "show billlistap")));
        // User 2 has no model permission, so the list asks for a model to be chosen first.
        assertShown(run("user 2", LIST), "tip: 请先选择体系。");
    }

    @Test
    public void executeOpensTheFilterWhoseSyncWritesBudgetDataAndALog() {
        assertShown(run(LIST, "click toolbarap.bar_execute"), "error: 请选择一行记录。");
        // Selects 71, opens its filter, picks E01 through the F7 picker, then syncs. Row 81 (E01,
        // 100) is written, row 82 (E02) lies outside the scope, and row 83 (E09) fails.
        List<String> out = run("select billlistap 71", "click toolbarap.bar_execute", "f7 entity",
            "return objects [{\"memberid\": 202, \"number\": \"E01\", \"scope\": \"10\"}]", "click toolbarap.bar_sync",
            "sql select fentity, faccount, fvalue from t_eb_budgetdata", "sql select fstatus, fsuccesscount, ffailcount, fscope from t_eb_integration_log where fid > 100",
            "sql select fmessage from t_eb_integration_logdet where fid > 100");
        assertShown(out, "show form: eb_integration_filter {id=71, model=10}");
        assertShown(out, "show form: eb_customrangef7 {model=10, dimension=Entity, view=0, bizModel=1, rangeType=MINI, enableView=true, mustSelected=true}");
        assertShown(out, "success: 数据同步执行完成。");
        assertShown(out, "{fentity=E01, faccount=A01, fvalue=100.0000000000}");
        // Status 2 with 1 success and 1 failure: row 82 is counted in neither, because the scope
        // recorded is only E01.
        assertShown(out, "{fstatus=2, fsuccesscount=1, ffailcount=1, fscope=组织：E01}");
        assertShown(out, "{fmessage=Entity维度中没有成员E09}");
    }

    @Test
    public void logsQueriesAndNewSchemeComeFromTheListSelection() {
        // The log button needs no selection and opens the log list filtered to input schemes,
        // while the query button needs a selected row.
        assertShown(run(LIST, "click toolbarap.bar_showlog"), "show form: null {integration_type=input} of eb_integration_log");
        assertShown(run(LIST, "click toolbarap.bar_showquery"), "error: 请选择一条方案数据。");
        assertShown(run(LIST, "select billlistap 71", "click toolbarap.bar_showquery"), "show form: null {integration=71} of eb_integration_query");
        // Creating a scheme needs a dataset node; the focused root is a catalog.
        assertShown(run(LIST, "op new"), "tip: 请先选择数据集节点。");
        // Node 31 in the tree is dataset 31. Closing the new form and refreshing keeps focus on
        // it.
        List<String> out = run(LIST, "select datasettree 31", "op new", "close", "op refresh");
        assertShown(out, "show form: eb_integration {datasetId=31, modelId=10, easdbId=db1, srcDsId=null, easModelID=null, easModelNumber=null, easModelName=null}");
        assertShown(out, "tree datasettree: focus 31 31");
    }

    @Test
    public void deletingASchemeDeletesItsLogs() {
        // Deleting scheme 71 removes its log 91 and log detail 93, while scheme 72's log 92 stays.
        List<String> out = run(LIST, "select billlistap 71", "op delete", "sql select fid from t_eb_integration_log", "sql select fid from t_eb_integration_logdet");
        assertShown(out, "{fid=92}");
        assertNotShown(out, "{fid=91}");
        assertNotShown(out, "{fid=93}");
    }

    @Test
    public void aCancelledDeleteKeepsTheLogs() {
        // When the delete is cancelled, as it is for user 2 here, scheme 71's log remains.
        List<String> out = run("user 2", LIST, "select billlistap 71", "op delete", "sql select fid from t_eb_integration_log");
        assertShown(out, "operation delete cancelled");
        assertShown(out, "{fid=91}");
    }

    @Test
    public void logListShowsScopeAndFailureDetailsAndHidesColumnsForOutput() {
        // For output schemes the list keeps only these columns.
        assertShown(run(LOGS + " integration_type=output"), "columns billlistap: id,integration,status,successcount,failcount,creator,createtime");
        List<String> out = run(LOGS, "link billlistap 91 scope");
        // The scope text '组织：E01,E02；科目：A01' is split at the full-width semicolon into blocks, and
        // in each block the label and its values go on separate lines.
        assertShown(out, "show form: eb_dynamicalert {title=执行范围, message=\n组织：\nE01,E02\n\n科目：\nA01, operationType=read_more}");
        out = run(LOGS, "link billlistap 91 failcount");
        // The fail-count link opens the detail list for log 91 instead of editing the row.
        assertShown(out, "show form: null {logId=91} of eb_integration_logdet");
        assertNotShown(out, "operation modify done");
    }

    @Test
    public void filterShowsTheDefaultQueryAndSavesTheEditedOne() {
        // Saved default query 61 of scheme 71 uses the lower-case key "entity" and lists E02, E09
        // and a Version entry. The form shows only 华南 (E02), because E09 is not a member.
        List<String> out = run("sql insert into t_eb_integration_query values (61, 71, 'Q1', '[{\"dimNumber\":\"entity\",\"dataIntegrationMemberPojoList\":"
                + "[{\"memberNumberString\":\"E02\",\"scopeString\":\"10\"},{\"memberNumberString\":\"E09\",\"scopeString\":\"10\"}]},{\"dimNumber\":\"Version\"}]', true, true)",
            "user 2", FILTER, "show entity", "set account 302", "click toolbarap.bar_savequery", "return \"saveQuerySuccess\"");
        assertShown(out, "enable false: isdeletedata");
        assertShown(out, "entity[0] fbasedataid=华南");
        // The saved json is rebuilt from the fields: dimension numbers take the model's casing,
        // member ids 203 and 302 are filled in, and E09 and the Version entry are gone.
        assertShown(out, "show form: eb_integration_query {integrationid=71, datasetId=31, queryJson=[{\"dataIntegrationMemberPojoList\":[{\"dimensionNumberString\":"
            + "\"Entity\",\"memberIdLong\":203,\"memberNumberString\":\"E02\",\"scopeString\":\"10\"}],\"dimNumber\":\"Entity\"},{\"dataIntegrationMemberPojoList\":"
            + "[{\"dimensionNumberString\":\"Account\",\"memberIdLong\":302,\"memberNumberString\":\"A01\",\"scopeString\":\"10\"}],\"dimNumber\":\"Account\"}],"
            + " isdeletedata=true, model=10}");
        assertShown(out, "success: 保存成功。");
        // The field key "entity" resolves to the dimension number "Entity".
        assertEquals("Entity", ((DataIntegrationFilterEditPlugin) runner.view().plugins().get(0)).getCurrentDimNumber("entity"));
    }

    @Test
    public void deletingOldDataNeedsEveryDimensionAndClearsTheScope() {
        // Old budget rows E01=7 and E02=8 exist. With delete-old-data on, the first sync is
        // refused until entity and account are set. The second sync then deletes the one old row
        // in scope (E01=7) and writes 100, leaving E02=8 untouched.
        List<String> out = run("sql insert into t_eb_budgetdata (fid, fmodelid, fdatasetid, fentity, faccount, fvalue) values (1, 10, 31, 'E01', 'A01', 7), (2, 10, 31, 'E02', 'A01', 8)",
            FILTER, "set isdeletedata true", "click toolbarap.bar_sync", "set entity 202", "set account 302", "click toolbarap.bar_sync",
            "sql select fentity, fvalue from t_eb_budgetdata order by fentity", "sql select fdeletedatainfo from t_eb_integration_log where fid > 100");
        assertShown(out, "error: 选择删除旧数据时，所有维度必选。");
        assertShown(out, "{fentity=E01, fvalue=100.0000000000}");
        assertShown(out, "{fentity=E02, fvalue=8.0000000000}");
        assertShown(out, "{fdeletedatainfo=删除旧数据1条}");
        // A disabled scheme refuses to sync.
        assertShown(run("sql update t_eb_integration set fstatus = false", FILTER, "click toolbarap.bar_sync"), "error: 请先启用方案。");
    }

    @Test
    public void entityFilterSwitchLimitsTheSyncToWritableOrganisations() {
        // Turns on the entity filter for model 10 and runs as user 2, who may write only E01.
        run("sql insert into t_eb_paramsetting values (1, 10, 42, '{\"entityfilterswitch\":true}')", PERM, "user 2");
        // Syncing with no entity chosen asks whether to continue with the writable organisations
        // only. Answering btnok writes just E01's row.
        List<String> out = run(FILTER, "click toolbarap.bar_sync", "return \"{\\\"typeString\\\":\\\"btnok\\\"}\"", "sql select fentity from t_eb_budgetdata");
        assertShown(out, "show form: eb_dynamicalert {title=只有部分组织维度成员有写入权限，是否继续执行？, message=华东(E01), operationType=null}");
        // The last query line is the only budget row left, E01.
        assertEquals("{fentity=E01}", out.get(out.size() - 1));
        // Choosing E02 explicitly fails with a no-permission error. The picker then opens with
        // permType WRITE and the current selection E02.
        out = run(FILTER, "set entity 203", "click toolbarap.bar_sync", "f7 entity");
        assertShown(out, "error: 李四无组织维度下华南维度成员的写入权限");
        assertShown(out, "show form: eb_customrangef7 {model=10, dimension=Entity, view=0, bizModel=1, rangeType=MINI, selected=[E02:10],"
            + " enableView=true, permType=WRITE, mustSelected=true}");
    }

    @Test
    public void outputSchemeWritesTheBudgetDataOfItsScope() {
        // Maps output scheme 73's Entity dimension to the external field org. With scope E02, only
        // budget row 2 (value 8) is written out.
        List<String> out = run("sql insert into t_eb_integration_dimmap values (4, 73, 1, 'Entity', 'org')",
            "sql insert into t_eb_budgetdata (fid, fmodelid, fdatasetid, fentity, faccount, fvalue) values (1, 10, 31, 'E01', 'A01', 7), (2, 10, 31, 'E02', 'A01', 8)",
            FILTER.replace("id=json:71", "id=json:73"), "set entity 203", "click toolbarap.bar_sync", "sql select fdimvalues, fvalue from t_eb_integration_outdata");
        // The delete-old-data field is hidden for output schemes.
        assertShown(out, "visible false: isdeletedata");
        assertShown(out, "{fdimvalues=org=E02, fvalue=8.0000000000}");
        assertEquals(1, out.stream().filter(l -> l.startsWith("{fdimvalues")).count());
    }

    @Test
    public void modelChangeRebuildsTheTreeAndAClearedModelComesBack() {
        // Models 20 and 30 are added, but only 20 gets a permission row for user 1, so the picker
        // offers 20 and not 30. Choosing 20 rebuilds the tree around catalog 7 and lists scheme 74
        // under dataset 33. Clearing the model afterwards puts 20 back.
        List<String> out = run("sql insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (20, 'M2', 'M2', '体系二', '3'), (30, 'M3', 'M3', '体系三', '3')",
            "sql insert into t_eb_modelperm values (2, 20, 1, 1, true)",
            "sql insert into t_eb_datasetcatalog (fid, fmodelid, fnumber, fname, fparentid) values (7, 20, 'C2', '数据集', 0)",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid, fcatalogid) values (33, 20, 'D3', '数据集三', 1, 7)",
            "sql insert into t_eb_integration values (74, 'I4', '采集四', 20, 33, 'input', true, 'T4')",
            LIST, "f7 model", "return rows 20", "select datasettree 33", "show billlistap", "set model null", "show");
        assertShown(out, "f7 row: 20 M2 体系二");
        assertNotShown(out, "f7 row: 30 M3 体系三");
        assertShown(out, "tree datasettree: node 7 数据集");
        assertShown(out, "billlistap: {id=74, number=I4, name=采集四, modelid=epm_model#20, datasetid=eb_dataset#33, type=input, status=true, triggerid=T4, dimmapentity=[]}");
        assertEquals("model = epm_model#20", out.get(out.size() - 1));
    }

    @Test
    public void accountPickerOffersTheSchemesDataset() {
        List<String> out = run(FILTER, "f7 account", "return objects [{\"memberid\": 302, \"number\": \"A01\", \"scope\": \"10\"}]", "show account");
        // Unlike the entity picker, the account picker receives the scheme's dataset 31, and view
        // and selection are both optional.
        assertShown(out, "show form: eb_customrangef7 {model=10, dimension=Account, view=0, bizModel=1, dataset=31, rangeType=MINI, enableView=false, mustSelected=false}");
        // The picked member is stored as the account tree's base-data id 302.
        assertShown(out, "account[0] fbasedataid=epm_accountmembertree#302");
    }
}

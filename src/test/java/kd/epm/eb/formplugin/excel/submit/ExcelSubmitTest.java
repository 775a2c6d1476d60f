/*
 * Tests report submission from the spreadsheet client. ExcelBgTaskExecutePlugin runs on a virtual
 * view of the eb_executetask page and reports outcomes in the operate map of an
 * ExcelSpreadContainer. A commit or org-commit click gathers the reports into an
 * ApproveBillSubMitInfo and stores it serialized in the page cache under rptinfo.
 * ExcelDimRangeSelect.doSubMit then takes that value to create and submit the approval bill, which
 * starts the workflow and marks the reports. Withdraw, permission, disabled-task, supervisor and
 * scheme cases run against the same seed.
 */
package kd.epm.eb.formplugin.excel.submit;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.epm.eb.common.enums.BgTemplateTypeEnum;
import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelOpenReportParams;
import kd.epm.eb.formplugin.excel.report.ExcelDynamicReportProcess;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.formplugin.excel.ExcelApiCommon;
import kd.epm.eb.formplugin.excel.excelEntity.submit.ExcelReportSubMitParams;
import kd.epm.eb.formplugin.excel.report.ExcelSpreadContainer;

public class ExcelSubmitTest extends PluginTestCase {
    /**
     * Created anew before each test and shared by every plugin the test builds, so assertions read
     * what that test's commands left in its operate map.
     */
    private ExcelSpreadContainer container;

    /** Task list 31 (period 71) with task T1 (41): reports 5001 (901, org 201), 5002 (902, org 201), 5003 (901, org 202), executor user 1;
     *  scheme 61 report 5004 (period 81); a two-node approval workflow. */
    @Before
    public void seed() {
        seedModels();
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fisleaf) values"
                + " (200, 10, 102, 'Entity', '组织', 0, 'Entity', 1, 0), (201, 10, 102, 'E1', '公司', 200, 'Entity!E1', 2, 1),"
                + " (202, 10, 102, 'E2', '子公司', 200, 'Entity!E2', 2, 1)",
            "sql insert into t_eb_templateentity (fid, fnumber, fname) values (901, 'T1', '资产负债表'), (902, 'T2', '利润表')",
            "sql insert into t_eb_tasklist (fid, fmodelid, fbizmodelid, fnumber, fname, fyear, fversion, fdatatype) values (31, 10, 0, 'L1', '年度预算', 71, 72, 73)",
            "sql insert into t_eb_task (fid, fmodelid, ftasklistid, fnumber, fname) values (41, 10, 31, 'T1', '编制任务')",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fentity, ftask, fstatus, fyear, frptscheme) values"
                + " (5001, 10, 901, 201, 41, '0', 71, 0), (5002, 10, 902, 201, 41, '0', 71, 0), (5003, 10, 901, 202, 41, '0', 71, 0),"
                + " (5004, 10, 902, 202, null, '0', 81, 61)",
            "sql insert into t_eb_reportprocess_exec values (1, 5001, 1), (2, 5002, 1), (3, 5003, 1)",
            "sql insert into t_wf_node values (1, 'eb_approvebill', 1, 'node1', '部门审核', 2), (2, 'eb_approvebill', 2, 'node2', '财务审核', 1)");
        container = new ExcelSpreadContainer();
    }

    @Test
    public void taskSubmitCachesTheBillInfoAndDoSubmitCreatesAndSubmitsTheBill() {
        // Both reports of org 201 in task T1 are chosen. The click caches the bill info and sets
        // isexcelkip to 1; doSubMit below turns the cached info into the bill.
        ExcelBgTaskExecutePlugin plugin = click("commit", "[[901,201],[902,201]]");
        assertEquals("1", container.getOperateMaps().get("isexcelkip"));
        ExcelSpreadContainer result = new ExcelDimRangeSelect().doSubMit(plugin.getPageCache().get("rptinfo"));
        List<String> out = run("sql select fbillstatus, feborgid, fdim_period, fsourceid, frptprocesstype from t_eb_approvebill",
            "sql select ftempid from t_eb_approvebillentry order by ftempid", "sql select fid, fstatus from t_eb_reportprocess where fapprovebill <> 0 order by fid",
            "sql select fassigneeid, factivityid from t_wf_task", "sql select fopname, fbizobjid from t_bos_operationlog");
        // The bill takes org 201, period 71 of task list 31, and task list 31 as its source, with
        // process type 1 for a task submit.
        assertShown(out, "{fbillstatus=B, feborgid=201, fdim_period=71, fsourceid=31, frptprocesstype=1}");
        assertShown(out, "{ftempid=902}");
        // Report 5002 now references the bill and has status 1.
        assertShown(out, "{fid=5002, fstatus=1}");
        // The open workflow task sits at node1 with assignee 2.
        assertShown(out, "{fassigneeid=2, factivityid=node1}");
        assertShown(out, "{fopname=提交, fbizobjid=EXCEL_SUBMIT}");
        assertEquals("审批单已生成并提交。", result.getOperateMaps().get("success"));
    }

    @Test
    public void orgSubmitTakesEveryOpenReportOfTheOrgInTheTaskList() {
        ExcelBgTaskExecutePlugin plugin = click("orgcommit", "[[901,201]]");
        ApproveBillSubMitInfo info = (ApproveBillSubMitInfo) ObjectSerialUtil.deSerializedBytes(plugin.getPageCache().get("rptinfo"));
        // Only template 901 at org 201 is chosen, yet the info holds 5001 and 5002, because org
        // commit takes every report of the org in the task list. The status map in the page cache
        // holds all three task reports, including 5003 of org 202.
        assertEquals("[5001, 5002]", info.getRptTemps().stream().map(r -> r.getProcessId()).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(Long.valueOf(201), info.getOrgId());
        assertEquals("1", container.getOperateMaps().get("isexcelkip"));
        assertEquals("按组织提交", container.getOperateMaps().get("auditName"));
        assertEquals("{\"5001\":\"0\",\"5002\":\"0\",\"5003\":\"0\"}", plugin.getPageCache().get("reportProcessStatusMap"));
    }

    @Test
    public void orgSubmitOfASupervisorTakesTheReportsTheySuperviseInTheFilteredTask() {
        // User 2 becomes the current user and is tied to report 5002 by a supervisor row.
        run("user 2", "sql insert into t_eb_reportprocess_sup values (1, 5002, 1, 2)");
        // plugin() is used rather than click() so that userRole and filterCache can be put in the
        // page cache before the click is fired.
        ExcelBgTaskExecutePlugin plugin = plugin("orgcommit", "[[901,201]]");
        plugin.getPageCache().put("userRole", "supervisor");
        plugin.getPageCache().put("filterCache", "{\"task\":41}");
        plugin.itemClick(new ItemClickEvent(plugin, "orgcommit", "orgcommit"));
        ApproveBillSubMitInfo info = (ApproveBillSubMitInfo) ObjectSerialUtil.deSerializedBytes(plugin.getPageCache().get("rptinfo"));
        assertEquals(Long.valueOf(5002), info.getRptTemps().get(0).getProcessId());
        // Only 5002 is taken, although 5001 shares the same org.
        assertEquals(1, info.getRptTemps().size());
    }

    @Test
    public void reportPluginFollowsTheReportTypeAndCallbacksReportSuccess() {
        ExcelOpenReportParams open = JSON.parseObject("{\"baseInfo\":{\"modelId\":\"10\"}}", ExcelOpenReportParams.class);
        // Built with open-report params whose baseInfo gives model 10, the model id that the
        // template model reports below.
        ExcelBgTaskExecutePlugin plugin = new ExcelBgTaskExecutePlugin(container, params("commit", "[]"), open);
        plugin.setView(ExcelReportSubMitCommon.iniFormView(ExcelApiCommon.getPageCacheId("eb_executetask"), "eb_executetask", container));
        // No report-process plugin exists until current_rpt_type is set. The dynamic type then
        // yields ExcelDynamicReportProcess, whose page cache marks the source as excel.
        assertEquals(null, plugin.getReportProcessPlugin());
        plugin.getPageCache().put("current_rpt_type", BgTemplateTypeEnum.DYNAMIC.getNumber());
        assertEquals(ExcelDynamicReportProcess.class, plugin.getReportProcessPlugin().getClass());
        assertEquals("excel", plugin.getReportProcessPlugin().getPageCache().get("sourceFrom"));
        assertEquals(Long.valueOf(10), plugin.getTemplateModel().getModelId());
        // A closed callback with action id commit and no return data reports success in the
        // container.
        plugin.closedCallBack(new ClosedCallBackEvent(plugin, "commit", null));
        assertEquals("提交成功", container.getOperateMaps().get("success"));
    }

    @Test
    public void orgSubmitNeedsWritePermissionAndOpenTasks() {
        // User 2's only member permission row is on org 202, so the org commit for org 201 is
        // refused with a message.
        run("user 2", "sql insert into t_eb_dimmembperm (fid, fmodelid, fdimensionid, fuserid, fmemberid, fpermval) values (1, 10, 102, 2, 202, 3)");
        ExcelBgTaskExecutePlugin plugin = click("orgcommit", "[[901,201]]");
        assertEquals("当前用户没有该组织的写权限", container.getOperateMaps().get("message"));
        // Back as user 1 with task 41 disabled, the commit fails with an error naming the task,
        // and no bill info is cached.
        run("user 1", "sql update t_eb_task set fenable = '0'");
        plugin = click("orgcommit", "[[901,201]]");
        assertEquals("任务【编制任务】已禁用，无法进行此操作。", container.getOperateMaps().get("error"));
        assertEquals(null, plugin.getPageCache().get("rptinfo"));
    }

    @Test
    public void withdrawUnsubmitsAndDeletesTheBillAndReopensItsReports() {
        // Submitting first leaves exactly one workflow task to undo.
        new ExcelDimRangeSelect().doSubMit(click("commit", "[[901,201]]").getPageCache().get("rptinfo"));
        List<String> out = run("sql select count(*) n from t_wf_task");
        assertShown(out, "{n=1}");
        click("uncommit", "[[901,201]]");
        // Withdraw deletes the bill and its workflow task, and returns 5001 to status 0 with no
        // bill reference.
        out = run("sql select count(*) n from t_eb_approvebill", "sql select fstatus, fapprovebill from t_eb_reportprocess where fid = 5001",
            "sql select count(*) t from t_wf_task");
        assertShown(out, "{n=0}");
        assertShown(out, "{fstatus=0, fapprovebill=0}");
        assertShown(out, "{t=0}");
        assertEquals("撤回成功。", container.getOperateMaps().get("success"));
        // A second withdraw finds nothing left to withdraw and only tips.
        click("uncommit", "[[901,201]]");
        assertEquals("没有可撤回的报表。", container.getOperateMaps().get("tip"));
    }

    @Test
    public void submittedReportsAreNotSubmittedAgainAndEmptyInfoIsRefused() {
        new ExcelDimRangeSelect().doSubMit(click("commit", "[[901,201]]").getPageCache().get("rptinfo"));
        // Committing 5001 again after its submit leaves nothing to submit and only a tip.
        click("commit", "[[901,201]]");
        assertEquals("没有可提交的报表。", container.getOperateMaps().get("tip"));
        try {
            // doSubMit refuses null info with a KDBizException. The return inside the catch is the
            // pass path; the AssertionError after it is the fail path.
            new ExcelDimRangeSelect().doSubMit(null);
        } catch (KDBizException e) {
            assertEquals("没有可供生成审批单的信息。", e.getMessage());
            return;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void schemeOrgSubmitTakesTheReportsPeriodAndTheScheme() {
        ExcelBgTaskExecutePlugin plugin = plugin("orgcommit", "[]");
        plugin.getPageCache().put("sourceFrom", "excel");
        ExcelReportSubMitParams params = params("orgcommit", "[]");
        // The params start with no reports. One for template 902 at org 202 is copied in, and its
        // parent id is set to scheme 61 with no sub-task number, so it matches scheme report 5004
        // rather than a report of task list 31.
        params.getExcelReportLists().addAll(params("x", "[[902,202]]").getExcelReportLists());
        params.getExcelReportLists().get(0).getBaseInfo().setParentId(61L);
        params.getExcelReportLists().get(0).getBaseInfo().setSubTaskNumber(null);
        // The org command runs directly on the plugin, whose sourceFrom was set to excel above.
        new ExcelCommitCommandBGMReportOrg(params).execute(plugin);
        ApproveBillSubMitInfo info = (ApproveBillSubMitInfo) ObjectSerialUtil.deSerializedBytes(plugin.getPageCache().get("rptinfo"));
        assertEquals(Long.valueOf(5004), info.getRptTemps().get(0).getProcessId());
        assertEquals(Long.valueOf(81), info.getPeriodId());
        assertEquals(Long.valueOf(61), info.getSourceId());
        // Period 81 comes from report 5004 and source 61 from the scheme; the process type here is
        // 0, not the 1 of a task submit.
        assertEquals("0", info.getRptProcessType());
    }

    /** The Excel API's part: the plugin on a virtual view of the task page, with the task list, task and org of the first report. */
    private ExcelBgTaskExecutePlugin plugin(String button, String reports) {
        ExcelReportSubMitParams params = params(button, reports);
        ExcelBgTaskExecutePlugin plugin = new ExcelBgTaskExecutePlugin(container, params, null);
        plugin.setView(ExcelReportSubMitCommon.iniFormView(ExcelApiCommon.getPageCacheId("eb_executetask"), "eb_executetask", container));
        // Model, task list and org are cached as strings, matching the seeded ids.
        plugin.getPageCache().put("KEY_MODEL_ID", "10");
        plugin.getPageCache().put("current_taskp", "31");
        plugin.getPageCache().put("current_org", "201");
        return plugin;
    }

    private ExcelBgTaskExecutePlugin click(String button, String reports) {
        ExcelBgTaskExecutePlugin plugin = plugin(button, reports);
        // The button key is passed as both the item key and the operation key of the click event.
        plugin.itemClick(new ItemClickEvent(plugin, button, button));
        return plugin;
    }

    /** Reports as [template, org] pairs of task T1 in task list 31. */
    private static ExcelReportSubMitParams params(String button, String reports) {
        StringBuilder json = new StringBuilder("{\"btnName\":\"" + button + "\",\"excelReportLists\":[");
        // Parses the pairs and writes each one as a report with parent 31 and sub-task T1, putting
        // a comma before every entry but the first. For example, [[901,201]] becomes
        // {"btnName":...,"excelReportLists":[{"baseInfo":{"parentId":31,"subTaskNumber":"T1","templateId":901,"entityId":201}}]},
        // and [] gives an empty list.
        List<List> pairs = JSON.parseArray(reports, List.class);
        for (int i = 0; i < pairs.size(); i++) {
            json.append(i > 0 ? "," : "").append("{\"baseInfo\":{\"parentId\":31,\"subTaskNumber\":\"T1\",\"templateId\":")
                .append(pairs.get(i).get(0)).append(",\"entityId\":").append(pairs.get(i).get(1)).append("}}");
        }
        return JSON.parseObject(json.append("]}").toString(), ExcelReportSubMitParams.class);
    }
}

/*
 * Scenario tests for approval bills of model 10, driven through the runner. seed builds bill
 * 6000000001 with entries for templates 901 and 902, two reports in status '1' pointing at it, and
 * two workflow nodes. Each test scripts the confirm, list, opinion or report-list pages and checks
 * output lines and table rows through SQL. inWorkflowAtNode2 writes workflow history and a pending
 * task, then returns "user 1" so it can sit first in a command list. ReportList forwards its
 * toolbar clicks and callbacks to ApproveOptimization.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.EventObject;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.PluginTestCase;

public class ApproveBillTest extends PluginTestCase {
    private static final String PKG = "kd.epm.eb.formplugin.approveBill.";
    private static final String BILL = "6000000001";
    /**
     * Uses the binary name with $ so the runner can load the nested ReportList class by name.
     */
    private static final String CALLER = PKG + "ApproveBillTest$ReportList";
    /**
     * Ends with a space so tests can append the confirm page's parameters straight after it.
     */
    private static final String CONFIRM = "open eb_approveopconfirm " + PKG + "ApproveOperationConfirmPlugin modelId=10 ";
    private static final String LIST = "list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin";

    /** Bill 6000000001 of model 10 (created by user 2) with reports 5000000001 (资产负债表) and 5000000002 (利润表). */
    @Before
    public void seed() {
        // Runs first, because the bill refers to model 10 and creator user 2 from that seed.
        seedModels();
        run("sql insert into t_eb_templateentity (fid, fnumber, fname) values (901, 'T1', '资产负债表'), (902, 'T2', '利润表')",
            "sql insert into t_eb_approvebill (fid, fbillno, fbillstatus, fmodelid, fcreaterid, fcreatedate, fapproveinfo)"
                + " values (" + BILL + ", 'AB-01', 'A', 10, 2, timestamp '2024-01-01 10:00:00', '请审核')",
            "sql insert into t_eb_approvebillentry (fentryid, fid, fseq, ftempid) values (1, " + BILL + ", 1, 901), (2, " + BILL + ", 2, 902)",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fstatus, fapprovebill) values"
                + " (5000000001, 10, 901, '1', " + BILL + "), (5000000002, 10, 902, '1', " + BILL + ")",
            "sql insert into t_wf_node values (1, 'eb_approvebill', 1, 'node1', '部门审核', 2), (2, 'eb_approvebill', 2, 'node2', '财务审核', 1)");
    }

    @Test
    public void localApproveCompletesTheReportsAndEmptiesTheBill() {
        // Confirming a local approval of both reports sets each to status 2 and deletes the bill.
        // Report 5000000001 then gets a type 1 record with 同意 and a type 2 record carrying the
        // bill's seeded info 请审核.
        List<String> out = run(CONFIRM + "containLocalApprove=true relateApproveBills=[5000000001,5000000002]", "click btn_confirm",
            "sql select fstatus from t_eb_reportprocess", "sql select count(*) n from t_eb_approvebill",
            "sql select ftype, fopinion from t_eb_localapproverecord where fprocessid = 5000000001 order by ftype");
        assertShown(out, "return data: success");
        assertShown(out, "{fstatus=2}");
        assertShown(out, "{n=0}");
        assertShown(out, "{ftype=1, fopinion=同意}");
        assertShown(out, "{ftype=2, fopinion=请审核}");
    }

    @Test
    public void localRejectSavesOpinionsAndReopensTheReports() {
        // Alternative "2" plus an opinion on entry row 0 turns the confirm into a reject. The
        // report goes back to status 0, and the opinion is saved with fmustreject 0.
        List<String> out = run(CONFIRM + "containLocalApprove=true relateApproveBills=[5000000001]", "set alternative \"2\"",
            "set rejectopinion 数据有误 0", "click btn_confirm", "sql select fstatus from t_eb_reportprocess where fid = 5000000001",
            "sql select fopinion, fmustreject from t_eb_rejectopinion");
        assertShown(out, "{fstatus=0}");
        assertShown(out, "{fopinion=数据有误, fmustreject=0}");
    }

    @Test
    public void opinionListShowsSubmitAndLocalApproval() {
        // A local approval runs first, so the opinion list has something to show beyond the
        // submit.
        run(CONFIRM + "containLocalApprove=true relateApproveBills=[5000000001]", "click btn_confirm");
        List<String> out = run("open eb_approveopinion_list " + PKG + "ApproveOpinionPlugin processId=5000000001", "show entryentity");
        // The node column is hidden. Row 0 is the submit by the creator 李四 with the bill's info,
        // and row 1 is the approval by the current user 张三.
        assertShown(out, "visible false: auditnode");
        assertTrue(out, "entryentity[0] auditor=李四| auditresult=提交 auditopinion=请审核");
        assertTrue(out, "entryentity[1] auditor=张三| auditresult=同意 auditopinion=同意");
    }

    @Test
    public void submitFromTheListStartsTheWorkflowAndBatchApprovePassesIt() {
        // User 2 submits from the list, which starts the workflow, creates a task for user 2 and
        // writes a type '1' info record for report 5000000001. Auditing and confirming then move
        // the task to node2 for user 1.
        List<String> out = run("user 2", "list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin", "filter mainorg=10",
            "select billlistap " + BILL, "op submit", "sql select fassigneeid from t_wf_task",
            "sql select frelateid from t_eb_approveinforecord where ftype = '1' order by frelateid");
        assertShown(out, "workflow " + BILL + ": started");
        assertShown(out, "{fassigneeid=2}");
        assertShown(out, "{frelateid=5000000001}");
        out = run("click btn_audit", "click btn_confirm", "sql select fassigneeid, factivityid from t_wf_task");
        assertShown(out, "success: 审批成功");
        assertShown(out, "{fassigneeid=1, factivityid=node2}");
    }

    /** A bill numbered by the platform (64-bit ids) passes the batch approve too. */
    @Test
    public void batchApprovePassesABillThePlatformNumbered() {
        run("user 2", "open eb_approvebill", "set billno \"AB-09\"", "set modelid 10", "op save");
        // The bill saved through the form gets its id from the platform, so the id is read back
        // from the store instead of being fixed.
        Object id = kd.bos.db.DataStore.select("select fid from t_eb_approvebill where fbillno = 'AB-09'").get(0).get("fid");
        // Report 5000000002 is moved onto the new bill first, so the bill has a report to pass
        // through submit and batch approve.
        List<String> out = run("sql update t_eb_reportprocess set fapprovebill = " + id + " where fid = 5000000002",
            "list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin", "filter mainorg=10", "select billlistap " + id,
            "op submit", "click btn_audit", "click btn_confirm", "sql select factivityid from t_wf_task where fbusinesskey = '" + id + "'");
        assertShown(out, "success: 审批成功");
        assertShown(out, "{factivityid=node2}");
    }

    @Test
    public void workflowRejectGoesBackToTheChosenNodeAndMarksTheBill() {
        // inWorkflowAtNode2 runs when the argument list is built, before any command, and its
        // "user 1" becomes the first command. The default reject node is start#2, the start node
        // with its submitter user 2. Marking entry row 1 as must-reject sends the task back to
        // start for user 2. It also records reject status 1 and stores 驳回 as a must-reject opinion
        // for report 5000000002.
        List<String> out = run(inWorkflowAtNode2(), CONFIRM + "relateApproveBills=[" + BILL + "] defaultAlternative=0",
            "show rejectnode", "select entryentity 1", "set mustreject true 1", "click btn_reject", "sql select fassigneeid, factivityid from t_wf_task",
            "sql select fstatus, fprocessid from t_eb_approvebillrejectstatus", "sql select fprocessid, fopinion from t_eb_rejectopinion where fmustreject = '1'");
        assertShown(out, "rejectnode = start#2");
        assertShown(out, "return data: rejectAndClosePage");
        assertShown(out, "{fassigneeid=2, factivityid=start}");
        assertShown(out, "{fstatus=1, fprocessid=0}");
        assertShown(out, "{fprocessid=5000000002, fopinion=驳回}");
    }

    /** The bill's start was passed by no user, so the first node offered is node1: the reject node defaults to it with its user. */
    @Test
    public void rejectNodeDefaultsToTheFirstNodeOffered() {
        // Clearing the user on the start history row makes node1 the first node offered, so the
        // default becomes node1#2.
        List<String> out = run(inWorkflowAtNode2(), "sql update t_wf_hicomment set fuserid = null where factivityid = 'start'",
            CONFIRM + "relateApproveBills=[" + BILL + "] defaultAlternative=0", "show rejectnode");
        assertShown(out, "rejectnode = node1#2");
    }

    @Test
    public void listShowsOnlyTheModelsBillsTheUserHasToAudit() {
        // Without a chosen model the list shows a tip and no rows. With model 10 chosen and
        // userperm 1 it still shows none, because nothing awaits user 1 yet.
        List<String> out = run("list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin", "show billlistap",
            "filter mainorg=10 userperm=1", "show billlistap");
        assertShown(out, "tip: 请选择体系");
        org.junit.Assert.assertTrue(out.stream().noneMatch(l -> l.startsWith("billlistap:")));
        // Once the bill waits at node2 for user 1, that user sees it, with handler 张三.
        out = run(inWorkflowAtNode2(), "show billlistap");
        assertTrue(out, "billlistap: {id=" + BILL);
        org.junit.Assert.assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains("handlertext=张三")));
    }

    /** Report 5000000001 awaits local approval, 5000000003 the workflow of bill 6000000002; 5000000004 (org 12) went with 5000000001. */
    @Test
    public void batchWithdrawTakesTheReportsOutOfTheirBills() {
        // The page holds reports 5000000001 (local approval) and 5000000003 (bill 6000000002 in
        // workflow). Withdrawing 5000000001 also clears 5000000004, which shares template 901 and
        // the same bill. 5000000002 (template 902) stays, and the bill keeps only its 902 entry.
        // Bill 6000000002 returns to status A, and no workflow task remains.
        List<String> out = run("sql update t_eb_approvebill set feborgid = 11",
            "sql update t_eb_reportprocess set fentity = 11, fsubmituser = 2, fsubmitdate = timestamp '2024-01-01 10:00:00'",
            "sql insert into t_eb_approvebill (fid, fbillno, fbillstatus, fmodelid, feborgid) values (6000000002, 'AB-02', 'B', 10, 11)",
            "sql insert into t_eb_approvebillentry (fentryid, fid, fseq, ftempid) values (3, 6000000002, 1, 901)",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fentity, fstatus, fapprovebill, fsubmituser) values (5000000003, 10, 901, 11, '1', 6000000002, 2),"
                + " (5000000004, 10, 901, 12, '1', " + BILL + ", 2)",
            "sql insert into t_wf_hicomment values (1, '6000000002', 'start', '提交人', 2, 'submit', null, timestamp '2024-01-01 10:00:00')",
            "sql insert into t_wf_task values (3, 'eb_approvebill', '6000000002', 'node1', '部门审核', 1)",
            "user 2", "open eb_reportlist " + CALLER, "set model 10", "addrow billlist_entity", "addrow billlist_entity",
            "set process 5000000001 0", "set approvebill " + BILL + " 0", "set process 5000000003 1", "set approvebill 6000000002 1",
            "set status 审批中 0", "set status 审批中 1", "set reportname 资产负债表 0", "set reportname 资产负债表 1",
            "select billlist_entity 0 1", "click toolbarap.btn_batchcancel",
            "return {\"containLocalApprove\":\"true\",\"relateApproveBills\":[5000000001,6000000002]}",
            "sql select fid, fstatus, fapprovebill from t_eb_reportprocess order by fid", "sql select fid, fbillstatus from t_eb_approvebill order by fid",
            "sql select ftempid from t_eb_approvebillentry where fid = " + BILL, "sql select count(*) n from t_wf_task");
        assertShown(out, "show form: eb_batchcancelconfirm {relateApproveBills=[5000000001,6000000002], modelId=10, containLocalApprove=true}");
        assertShown(out, "success: 撤销成功。已撤销: 资产负债表、AB-02");
        assertShown(out, "{fid=5000000001, fstatus=0, fapprovebill=0}");
        assertShown(out, "{fid=5000000002, fstatus=1, fapprovebill=" + BILL + "}");
        assertShown(out, "{fid=5000000004, fstatus=0, fapprovebill=0}");
        assertShown(out, "{fid=6000000002, fbillstatus=A}");
        assertShown(out, "{ftempid=902}");
        assertShown(out, "{n=0}");
    }

    /** A report approved locally, then one whose bill the workflow approved. */
    @Test
    public void batchUnAuditReopensApprovedReports() {
        // Report 5000000001 is approved locally first, so the batch unapprove has an approved
        // report to reopen.
        run(CONFIRM + "containLocalApprove=true relateApproveBills=[5000000001]", "click btn_confirm");
        List<String> out = run("open eb_reportlist " + CALLER, "set model 10", "addrow billlist_entity", "set process 5000000001 0",
            "set approvebill " + BILL + " 0", "set status 已审批 0", "set reportname 资产负债表 0", "select billlist_entity 0",
            "click toolbarap.btn_batchunapprove", "confirm ok", "sql select fstatus, fapprovebill from t_eb_reportprocess where fid = 5000000001");
        assertShown(out, "success: 反审核成功");
        assertShown(out, "{fstatus=0, fapprovebill=0}");
        // The second part reuses the report list page already open. Bill 6000000002 is in status C
        // with report 5000000003 in status 2 and a valid reject opinion. Unapproving it through
        // the returned bill list runs unaudit on the bill, sets it back to A and marks the opinion
        // invalid.
        out = run("sql insert into t_eb_approvebill (fid, fbillno, fbillstatus, fmodelid, feborgid) values (6000000002, 'AB-02', 'C', 10, 11)",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fstatus, fapprovebill) values (5000000003, 10, 901, '2', 6000000002)",
            "sql insert into t_wf_hicomment values (1, '6000000002', 'start', '提交人', 2, 'submit', null, timestamp '2024-01-01 10:00:00')",
            "sql insert into t_eb_rejectopinion values (1, 5000000003, '1', '重填', 'node2', 'start#2', '1', 1, timestamp '2024-01-02 10:00:00', '0', '1')",
            "set process 5000000003 0", "set approvebill 6000000002 0", "click toolbarap.btn_batchunapprove", "return {\"relateApproveBills\":[6000000002]}",
            "sql select fbillstatus from t_eb_approvebill where fid = 6000000002", "sql select fisvalid from t_eb_rejectopinion");
        assertShown(out, "operation unaudit on eb_approvebill: [6000000002]");
        assertShown(out, "{fbillstatus=A}");
        assertShown(out, "{fisvalid=0}");
    }

    /** Bill of scheme 41 (assigned as 42) for org 11, period 31, version 32, data type 33. */
    @Test
    public void exportDataOpensTheExportOfTheBillsReports() {
        // The first export click, made with no row selected, only tips. The second carries the
        // bill's period 31, data type 33, version 32 and org view 34. Its processId is 42, the
        // scheme assignment of scheme 41 that matches those three values, and both reports are
        // included.
        List<String> out = run("sql update t_eb_approvebill set feborgid = 11, fdim_period = 31, fdim_version = 32, fdim_datatype = 33, forgviewid = 34, fsourceid = 41",
            "sql update t_eb_reportprocess set fentity = 11, fyear = 31, fversion = 32, fdatatype = 33",
            "sql insert into t_eb_schemeassign (fid, fschemeid, fyear, fdatatype, fversion) values (42, 41, 31, 33, 32)",
            "list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin", "filter mainorg=10", "click btn_exportdata",
            "select billlistap " + BILL, "click btn_exportdata");
        assertShown(out, "tip: 请选择一行数据。");
        assertTrue(out, "show form: bgm_addexportreport {model=10, sourceType=eb_rptscheme, pageType=export, period=31, dataType=33, version=32, orgViewId=34,");
        org.junit.Assert.assertTrue(out.toString(), out.get(out.size() - 1).endsWith("processId=42, reportProcessId=0,"
            + " allReportProcessId=[5000000001,5000000002], reportProcessIdSet=[5000000001,5000000002], exportType=EXPORT_DATA, schemeId=41}"));
    }

    /** Bill of task list 43 (task 44: 利润表 first, then 资产负债表) for org 11: its reports go to the export in the task's template order. */
    @Test
    public void exportDataOfATaskListBillFollowsTheTasksTemplateOrder() {
        // Task process 72 (template 902) has ftempseq 1 and 71 (template 901) has 2. The export
        // therefore lists 5000000002 before 5000000001, and schemeId is the task list 43.
        List<String> out = run("sql update t_eb_approvebill set feborgid = 11, fdim_period = 31, fdim_version = 32, fdim_datatype = 33, forgviewid = 34,"
                + " fsourceid = 43, frptprocesstype = '1'",
            "sql update t_eb_reportprocess set fentity = 11, fyear = 31, fversion = 32, fdatatype = 33",
            "sql insert into t_eb_tasklist (fid, fmodelid, fyear, fversion, fdatatype) values (43, 10, 31, 32, 33)",
            "sql insert into t_eb_task (fid, fmodelid, ftasklistid) values (44, 10, 43)",
            "sql insert into t_eb_taskprocess (fid, fmodelid, ftaskid, forgid, ftemplateid, ftempseq) values (71, 10, 44, 11, 901, 2), (72, 10, 44, 11, 902, 1)",
            "list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin", "filter mainorg=10", "select billlistap " + BILL, "click btn_exportdata");
        String shown = out.get(out.size() - 1);
        assertTrue(out, "show form: bgm_addexportreport {model=10, sourceType=eb_tasklist, pageType=export, period=31, dataType=33, version=32, orgViewId=34,");
        org.junit.Assert.assertTrue(shown, shown.endsWith(" allReportProcessId=[5000000002,5000000001], reportProcessIdSet=[5000000002,5000000001],"
            + " exportType=EXPORT_DATA, schemeId=43}"));
        // Cuts the base64 map out of the shown line between its two markers.
        String map = shown.substring(shown.indexOf("taskProcessIdMap=") + "taskProcessIdMap=".length(), shown.indexOf(", allReportProcessId="));
        // TreeMap sorts the keys so the map text is stable: report 5000000001 (template 901) maps
        // to task process 71, and 5000000002 to 72.
        org.junit.Assert.assertEquals("{5000000001=71, 5000000002=72}", new java.util.TreeMap<>(SerializationUtils.<java.util.Map<Long, Long>>deSerializeFromBase64(map)).toString());
    }

    @Test
    public void downloadListShowsTheUsersExportFilesOfTheModel() {
        // Of three export files, only row 1 belongs to both user 1 and model 10, so it is the only
        // row listed.
        List<String> out = run("sql insert into t_eb_exportfilelist values (1, 10, 1, '资产负债表.xlsx'), (2, 10, 2, '利润表.xlsx'), (3, 30, 1, '体系三.xlsx')",
            "list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin", "filter mainorg=10", "click exportdownloadlist", "show billlistap");
        assertShown(out, "show form: null {model=10, creater=1} of eb_exportfilelist");
        assertShown(out, "billlistap: {id=1, model=epm_model#10, creater=bos_user#1, name=资产负债表.xlsx}");
        org.junit.Assert.assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap:")).count());
    }

    /** An old bill: report 5000000002 (template 902) points at the bill, which lacks its entry row. */
    @Test
    public void upgradeFillsTheTemplatesMissingFromOldBills() {
        // The first upgrade restores the entry for template 902 as seq 2, because report
        // 5000000002 still points at the bill. The second finds nothing left to fill and reports
        // failure.
        List<String> out = run("sql delete from t_eb_approvebillentry where ftempid = 902", "list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin",
            "click updata", "sql select fseq, ftempid from t_eb_approvebillentry order by fseq", "click updata");
        assertShown(out, "success: 升级成功");
        assertShown(out, "{fseq=2, ftempid=902}");
        assertShown(out, "tip: 升级失败,无旧数据或查看日志");
    }

    /** User 1 may use models 10 and 20 and manages model 10. */
    @Test
    public void filterContainerOffersAllAuditTasksToTheModelsManager() {
        // At first only audit item 1 is offered, with model 10 as the default. Once model 10,
        // which user 1 manages, is chosen, items 1 and 2 appear. The model F7 offers model 20 but
        // not 30.
        List<String> out = run("list eb_approvebill eb_approvebill " + PKG + "ApproveBillListPlugin");
        assertShown(out, "filter userperm items: 1");
        assertShown(out, "filter modelid.name default: 10");
        out = run("filter mainorg=10", "f7 modelid.name");
        assertShown(out, "filter userperm items: 1, 2");
        assertShown(out, "f7 row: 20 M2 体系二");
        assertNotShown(out, "f7 row: 30 M3 体系三");
    }

    /** The toolbar's checks come before its items: a row must be chosen, and the model must not be in another user's admin mode. */
    @Test
    public void toolbarItemsStopWithoutARowOrInAnotherUsersAdminMode() {
        // Submitting with no row selected gives an error. Once model 10 is in user 2's admin mode,
        // audit stops with the admin-mode tip before its own "select audit data" check.
        List<String> out = run(LIST, "filter mainorg=10", "click btn_submit", "sql insert into t_eb_adminmode values (1, 10, 2)", "click btn_audit");
        assertShown(out, "error: 请选择要执行的数据。");
        assertShown(out, "tip: 体系正处于管理模式，暂不能操作。");
        assertNotShown(out, "tip: 请选择审核数据");
    }

    @Test
    public void billOpenedFromTheListAndSubmittedRefreshesTheList() {
        // The bill opens from its list link, and returning "success" from it shows the submit
        // message and refreshes the list.
        List<String> out = run(LIST, "filter mainorg=10", "link billlistap " + BILL, "show billno", "return \"success\"");
        assertShown(out, "billno = AB-01");
        assertShown(out, "success: 提交成功");
        assertShown(out, "refresh billlistap");
    }

    @Test
    public void quickSearchShowsOnlyTheBillsWhoseNumberHoldsTheText() {
        // Searching billno for "CD" matches CD-02 only, not AB-01.
        List<String> out = run("sql insert into t_eb_approvebill (fid, fbillno, fbillstatus, fmodelid) values (6000000002, 'CD-02', 'A', 10)",
            LIST, "filter mainorg=10", "search billlistap billno CD", "show billlistap");
        assertTrue(out, "billlistap: {id=6000000002");
        org.junit.Assert.assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap:")).count());
    }

    /** The bill of scheme 41 awaits user 1 (张三); bill 6000000002 came from task list 43; bill 6000000003 has no source. */
    @Test
    public void quickSearchOnTheSourceNameAndTheHandlerTheListFillsIn() {
        // The bill of scheme 41 is matched both by source name "年度" and by handler 张三, while bills
        // 6000000002 and 6000000003 match neither. That gives exactly two list rows, both for
        // BILL.
        List<String> out = run("sql insert into t_eb_rptscheme (fid, fname) values (41, '年度编制方案')",
            "sql insert into t_eb_tasklist (fid, fmodelid, fname) values (43, 10, '季度任务清单')",
            "sql insert into t_eb_approvebill (fid, fbillno, fbillstatus, fmodelid, fsourceid) values (6000000002, 'AB-02', 'A', 10, 43),"
                + " (6000000003, 'AB-03', 'A', 10, 0)", "sql update t_eb_approvebill set fsourceid = 41 where fid = " + BILL,
            inWorkflowAtNode2(), LIST, "filter mainorg=10", "search billlistap source.name 年度", "show billlistap",
            "search billlistap handler.name 张三", "show billlistap");
        org.junit.Assert.assertEquals(2, out.stream().filter(l -> l.startsWith("billlistap:")).count());
        org.junit.Assert.assertTrue(out.toString(), out.stream().filter(l -> l.startsWith("billlistap:")).allMatch(l -> l.startsWith("billlistap: {id=" + BILL)));
    }

    /** Submitted by user 2, passed node1 (user 2), waiting at node2 for user 1. */
    private String inWorkflowAtNode2() {
        // The updates and inserts run as soon as this method is called, so they happen before
        // every other command in the caller's run list.
        run("sql update t_eb_approvebill set fbillstatus = 'B'",
            "sql insert into t_wf_hicomment values (1, '" + BILL + "', 'start', '提交人', 2, 'submit', null, timestamp '2024-01-01 10:00:00'),"
                + " (2, '" + BILL + "', 'node1', '部门审核', 2, 'approve', '同意', timestamp '2024-01-01 11:00:00')",
            "sql insert into t_wf_task values (3, 'eb_approvebill', '" + BILL + "', 'node2', '财务审核', 1)");
        // Returned so the switch to user 1, the node2 assignee, runs as a command within the
        // caller's list.
        return "user 1";
    }

    private void assertTrue(List<String> out, String prefix) {
        // Checks for a line that starts with the prefix, unlike assertShown, which needs a
        // whole-line match.
        org.junit.Assert.assertTrue("expected " + prefix + " in " + out, out.stream().anyMatch(l -> l.startsWith(prefix)));
    }

    /** The report list page of org 11 that calls the batch operations on its rows (its plugin is outside the project). */
    public static class ReportList extends AbstractFormPlugin {
        @Override
        public void registerListener(EventObject e) {
            // Registers only the toolbar item listener and does not call super.
            addItemClickListeners("toolbarap");
        }

        @Override
        public void itemClick(ItemClickEvent e) {
            // The CANCEL_CLOSE_KEY item starts a batch withdraw; any other toolbar item starts a
            // batch unapprove for org 11.
            if (ApproveOptimization.CANCEL_CLOSE_KEY.equals(e.getItemKey())) {
                ApproveOptimization.getInstance().batchCancel(getView(), getPluginName());
            } else {
                ApproveOptimization.getInstance().batchUnAudit(getView(), getPluginName(), 11L);
            }
        }

        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            // A close with CANCEL_CLOSE_KEY finishes the withdraw with the returned bills; any
            // other close finishes the unapprove with the flag false.
            if (ApproveOptimization.CANCEL_CLOSE_KEY.equals(e.getActionId())) {
                ApproveOptimization.getInstance().batchCancelBills(getView(), e.getReturnData(), getPluginName());
            } else {
                ApproveOptimization.getInstance().batchUnAuditBills(getView(), e.getReturnData(), getPluginName(), "bgm", false);
            }
        }

        @Override
        public void confirmCallBack(MessageBoxClosedEvent e) {
            // Answering the confirm box finishes the unapprove with its result and the flag true.
            ApproveOptimization.getInstance().batchUnAuditBills(getView(), e.getResult(), getPluginName(), "bgm", true);
        }
    }
}

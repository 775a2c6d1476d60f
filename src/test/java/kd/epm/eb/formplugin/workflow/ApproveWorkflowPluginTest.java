/*
 * Checks how an approve bill's workflow treats rejected reports. Before each test, seed puts the
 * bill at node2 for user 1 and links report 5000000001, which has a must-reject opinion still
 * open. The tests cover approving being blocked until the report has a later modify time, a
 * cancelled reject that saves nothing, reject buttons that depend on model parameters and the
 * assignee, the reject message in the flow record, and a reject in the approval page that saves
 * the opinions entered for its reports.
 */
package kd.epm.eb.formplugin.workflow;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.formplugin.approveBill.ApproveOptimization;

public class ApproveWorkflowPluginTest extends PluginTestCase {
    private static final String BILL = "6000000001";
    /**
     * Opens the approval page for the seeded bill; each test runs it first.
     */
    private static final String PAGE = "open wf_approvalpage_bac kd.epm.eb.formplugin.workflow.ApprovalPagePlugin entityNumber=eb_approvebill businessKey=" + BILL;

    /** Bill 6000000001 in approval at node2 (user 1); report 5000000001 was rejected with a must-reject opinion not yet dealt with. */
    @Before
    public void seed() {
        seedModels();
        run("sql insert into t_eb_templateentity (fid, fnumber, fname) values (901, 'T1', '资产负债表')",
            "sql insert into t_eb_approvebill (fid, fbillno, fbillstatus, fmodelid) values (" + BILL + ", 'AB-01', 'B', 10)",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fstatus, fapprovebill) values (5000000001, 10, 901, '1', " + BILL + ")",
            "sql insert into t_wf_task values (3, 'eb_approvebill', '" + BILL + "', 'node2', '财务审核', 1)",
            "sql insert into t_eb_approvebillrejectstatus values (1, " + BILL + ", '1', 5000000001, 1, timestamp '2024-01-02 10:00:00')",
            "sql insert into t_eb_rejectopinion values (1, 5000000001, '1', '重填', 'node2', 'start#2', '0', 1, timestamp '2024-01-02 10:00:00', '0', '1')");
    }

    @Test
    public void approvalPageBlocksApprovingWhileARejectedReportIsNotDealtWith() {
        // The task count staying 1 shows the blocked approve did not advance the flow.
        List<String> out = run(PAGE, "wfsubmit approve", "sql select count(*) n from t_wf_task");
        assertShown(out, "tip: 审核失败，当前单据存在如下未处理完成的驳回报表: \r\n资产负债表");
        assertShown(out, "submit approve cancelled");
        assertShown(out, "{n=1}");
        // A report modify time later than the reject status time marks the report as dealt with,
        // so approving goes ahead.
        out = run("sql update t_eb_reportprocess set fmodifydate = timestamp '2024-01-03 10:00:00'", "wfsubmit approve");
        assertShown(out, "submitted approve: " + BILL);
    }

    /** The reject is cancelled while the rejected report is not dealt with: the opinions kept for it are not saved. */
    @Test
    public void cancelledRejectSavesNoOpinions() {
        // Sets the reject target before submitting the reject.
        run(PAGE, "set textfield_nextnodevalue \"2、_and_start\"");
        // The reject info names the rejected report as the related bill.
        runner.view().getPageCache().putBigObject("saveRejectInfo", "{\"relateBills\":\"[5000000001]\"}");
        List<String> out = run("wfsubmit reject", "sql select count(*) n from t_eb_rejectopinion", "sql select count(*) s from t_eb_approvebillrejectstatus");
        assertShown(out, "submit reject cancelled");
        // Both counts stay at the seeded single row, so nothing from the cancelled reject was
        // saved.
        assertShown(out, "{n=1}");
        assertShown(out, "{s=1}");
    }

    @Test
    public void billInTheApprovalPageShowsRejectButtonsByTheModelsParams() {
        // The model's parameter setting turns rejectopinion on, which shows and enables
        // btn_reject.
        List<String> out = run("sql insert into t_eb_paramsetting values (1, 10, 12, '{\"rejectopinion\":true}')",
            "bill eb_approvebill eb_approvebill kd.epm.eb.formplugin.workflow.ApproveBillExtraPlugin " + BILL);
        assertShown(out, "visible false: flexpanelap");
        assertShown(out, "visible true: btn_reject");
        assertShown(out, "enable true: btn_reject");
        assertShown(out, "visible false: btn_rejectonreport");
        // User 2 is not the task's assignee (user 1), so the reject button is hidden.
        out = run("user 2", "bill eb_approvebill eb_approvebill kd.epm.eb.formplugin.workflow.ApproveBillExtraPlugin " + BILL);
        assertShown(out, "visible false: btn_reject");
    }

    @Test
    public void rejectRecordShowsTheReportOpinionsSavedWithIt() {
        long time = java.sql.Timestamp.valueOf("2024-01-02 10:00:00").getTime();
        ApprovalRecordItem item = new ApprovalRecordItem("node2", "财务审核", 1L, "张三", time, "reject", "驳回");
        // A reject record gets the seeded opinion text appended in full-width brackets; an approve
        // record keeps its message unchanged.
        assertEquals("驳回（重填）", new ApproveNodeRecordPlugin().formatFlowRecord(item).getMessage());
        ApprovalRecordItem approve = new ApprovalRecordItem("node2", "财务审核", 1L, "张三", time, "approve", "同意");
        assertEquals("同意", new ApproveNodeRecordPlugin().formatFlowRecord(approve).getMessage());
    }

    /** The reject opinions are entered in the bill shown inside the approval page, then the page submits the reject. */
    @Test
    public void rejectInTheApprovalPageSavesTheOpinionsEnteredForItsReports() {
        // The later modify time keeps the submit from being blocked, and the parameter enables
        // reject opinions.
        run("sql update t_eb_reportprocess set fmodifydate = timestamp '2024-01-03 10:00:00'",
            "sql insert into t_eb_paramsetting values (1, 10, 12, '{\"rejectopinion\":true}')",
            PAGE, "set textfield_nextnodevalue \"2、_and_start\"");
        // The bill opens inside the approval page, and the reject page is opened from it for the
        // linked report.
        run("child eb_approvebill kd.epm.eb.formplugin.AbstractFormPlugin");
        ApproveOptimization.getInstance().openRejectPage(runner.view(), "bill", Long.valueOf(BILL), 10L, Collections.singleton(5000000001L));
        // Marks row 0 as must-reject with an opinion and confirms, closes the reject page, then
        // submits the reject from the approval page.
        List<String> out = run("set mustreject true 0", "set rejectopinion 数据有误 0", "click btn_confirm", "close", "wfsubmit reject",
            "sql select fmustreject, fopinion, fcurnodeid, frejectnode from t_eb_rejectopinion where fid <> 1",
            "sql select fbillid, fstatus from t_eb_approvebillrejectstatus where fprocessid = 0");
        // The new opinion row stores must-reject 1, the entered text, the current node and the
        // chosen reject node.
        assertShown(out, "{fmustreject=1, fopinion=数据有误, fcurnodeid=node2, frejectnode=start#2}");
        assertShown(out, "{fbillid=" + BILL + ", fstatus=1}");
        assertShown(out, "submitted reject: " + BILL);
    }
}

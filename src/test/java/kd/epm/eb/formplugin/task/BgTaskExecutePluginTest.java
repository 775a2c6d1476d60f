/*
 * Walks the submit path of the task execution form. The commit button opens a range dialog that
 * counts the selected reports, and the dialog's OK creates an approval bill, submits it and
 * assigns the workflow task to the node's approver. The package id and report ids are placed in
 * the page cache directly before the click.
 */
package kd.epm.eb.formplugin.task;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class BgTaskExecutePluginTest extends PluginTestCase {

    /** 任务包 31（期间 71）任务 41：组织 201 上的报表 5001、5002 由用户 1 填报；审批流一个节点由用户 2 审核。 */
    private void seed() {
        seedModels();
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber) values (201, 10, 102, 'E1', '公司', 0, 'E1')",
            "sql insert into t_eb_templateentity (fid, fnumber, fname) values (901, 'T1', '资产负债表'), (902, 'T2', '利润表')",
            "sql insert into t_eb_tasklist (fid, fmodelid, fbizmodelid, fnumber, fname, fyear, fversion, fdatatype) values (31, 10, 0, 'L1', '年度预算', 71, 72, 73)",
            "sql insert into t_eb_task (fid, fmodelid, ftasklistid, fnumber, fname) values (41, 10, 31, 'T1', '编制任务')",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fentity, ftask, fstatus, fyear, frptscheme) values"
                + " (5001, 10, 901, 201, 41, '0', 71, 0), (5002, 10, 902, 201, 41, '0', 71, 0)",
            "sql insert into t_eb_reportprocess_exec values (1, 5001, 1), (2, 5002, 1)",
            "sql insert into t_wf_node values (1, 'eb_approvebill', 1, 'node1', '部门审核', 2)");
    }

    @Test
    public void submitOpensTheRangeDialogWhichCreatesAndSubmitsTheBill() {
        seed();
        run("open eb_executetask kd.epm.eb.formplugin.task.BgTaskExecutePlugin model=10");
        runner.view().getPageCache().put("current_taskp", "31");
        runner.view().getPageCache().put("selectReportIds", "[5001,5002]");
        List<String> out = run("click toolbarap.commit", "show reportcount", "set approvedesc \"请审核\"", "click btnok",
            "sql select fbillstatus, feborgid, fdim_period, fapproveinfo from t_eb_approvebill",
            "sql select fid, fstatus from t_eb_reportprocess order by fid", "sql select fassigneeid from t_wf_task");
        // Both cached report ids, 5001 and 5002, are counted.
        assertShown(out, "reportcount = 2");
        assertShown(out, "success: 审批单已生成并提交。");
        assertShown(out, "success: 提交成功");
        // The bill takes org 201 and period 71 from the reports and the description typed into the
        // dialog.
        assertShown(out, "{fbillstatus=B, feborgid=201, fdim_period=71, fapproveinfo=请审核}");
        // Report 5002's status moves from '0' to '1'.
        assertShown(out, "{fid=5002, fstatus=1}");
        // The workflow task goes to user 2, the approver on the seeded node.
        assertShown(out, "{fassigneeid=2}");
    }
}

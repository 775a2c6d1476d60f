/*
 * Drives the task transfer dialog from a serialized parameter map to a saved transfer record and a
 * message to the receiver. The map carries the transfer DTO list and the model id, Base64-encoded
 * into taskParam. The first OK, with no receiver set, only raises a tip. The second OK, after
 * receiver and reason are set, writes the record and its entry and sends the message.
 */
package kd.epm.eb.formplugin.task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.formplugin.task.dto.TaskTransferDto;

public class BgMyTaskTransferSettingPluginTest extends PluginTestCase {

    @Test
    public void recordsHandOverAndNotifiesReceiver() {
        seedModels();
        // The DTO names org 202, task 401 and the package name; the dialog fills the other columns
        // from the seeded tables.
        TaskTransferDto dto = new TaskTransferDto();
        dto.setOrgId(202L);
        dto.setTaskId(401L);
        dto.setTaskPackageName("任务包一");
        Map<String, Object> param = new HashMap<>();
        param.put("taskTransferList", Collections.singletonList(dto));
        param.put("modelId", 10L);
        List<String> out = run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname) values (202, 10, 102, 'E01', '华东')",
            "sql insert into t_eb_structofbperiod (fid, fmodelid, fnumber, fname) values (801, 10, 'FY2026', '2026年')",
            "sql insert into t_eb_tasklist (fid, fmodelid, fnumber, fname, fyear) values (301, 10, 'P1', '任务包一', 801)",
            "sql insert into t_eb_task (fid, fmodelid, ftasklistid, fnumber, fname, fstartdate, fenddate) values (401, 10, 301, 'T1', '任务一',"
                + " '2026-01-05 00:00:00', '2026-01-31 00:00:00')",
            // the task on org 202: one report approved, one submitted; on another org one not started
            "sql insert into t_eb_taskprocess (fid, fmodelid, ftaskid, forgid, ftemplateid) values (501, 10, 401, 202, 71), (502, 10, 401, 202, 72),"
                + " (503, 10, 401, 203, 71)",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftask, fentity, ftemplate, ftaskprocess, fstatus) values (601, 10, 401, 202, 71, 501, '2'),"
                + " (602, 10, 401, 202, 72, 502, '1'), (603, 10, 401, 203, 71, 503, '0')",
            "open eb_task_transfer_setting kd.epm.eb.formplugin.task.BgMyTaskTransferSettingPlugin taskParam="
                + SerializationUtils.serializeToBase64(param),
            "show entryentity", "click btnok", "set receiver 2", "set transfer_reason \"请代为填报\"", "click btnok",
            "sql select r.fbillno, r.fbillstatus, r.fexecutorid, r.ftransfer_userid, r.ftransfer_reason, e.ftask_packageid, e.ftaskid, e.fentityid,"
                + " e.ftaskstate, e.fstart_date, e.fend_date"
                + " from t_eb_tasktransfer_record r join t_eb_tasktransfer_entry e on e.fid = r.fid",
            "sql select freceiverid, ftitle, fcontent, ftag, fcontenturl from t_bos_message");
        // The entry row joins package, task and org, plus the period name reached through the
        // package's year 801.
        assertShown(out, "entryentity[0] task_package_name=任务包一 task_name=任务一 task_state_name=审批中 org_name=华东 budget_period_name=2026年");
        // The first OK, with no receiver set, stops at this tip.
        assertShown(out, "tip: 请选择接收用户。");
        // The record stores receiver 2 as executor and user 1 as the user handing over. The entry
        // copies the task's start and end dates and stores task state 1.
        assertShown(out, "{fbillno=EB_TASKTRANSFER_RECORD-000001, fbillstatus=A, fexecutorid=2, ftransfer_userid=1, ftransfer_reason=请代为填报,"
                + " ftask_packageid=301, ftaskid=401, fentityid=202,"
                + " ftaskstate=1, fstart_date=2026-01-05 00:00:00.0, fend_date=2026-01-31 00:00:00.0}");
        assertShown(out, "return data: success");
        // The record id is read back so the expected message link can include it.
        String record = String.valueOf(kd.bos.db.DataStore.select("select fid from t_eb_tasktransfer_record").get(0).get("fid"));
        // The message goes to receiver 2, and its content joins the sender's name, the package
        // name and the reason on two lines.
        assertShown(out, "{freceiverid=2, ftitle=预算编制任务转交确认, fcontent=张三将任务包一的任务转交给你\n转交原因：请代为填报, ftag=任务转交,"
                + " fcontenturl=http://localhost:8080/ierp/?formId=eb_tasktransfer_record&pkId=" + record + "}");
    }
}

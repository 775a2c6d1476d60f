/*
 * Opens the task-package authorization form for package 301, picks an extra user through the user
 * F7 and checks the receiver rows saved back to the package.
 */
package kd.epm.eb.formplugin.task;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.list.ListShowParameter;
import kd.epm.eb.formplugin.PluginTestCase;

public class BgTaskEmpowerPluginTest extends PluginTestCase {

    @Test
    public void addsUsersOtherThanManagersAndSavesReceivers() {
        seedModels();
        // Receiver 2 is already on the package at seq 0; the model permission lists user 3
        // directly and user group 4.
        List<String> out = run("sql insert into t_bos_user (fid, fnumber, fname) values (3, 'u3', '王五'), (4, 'u4', '赵六')",
            "sql insert into t_eb_tasklist (fid, fmodelid, fnumber, fname) values (301, 10, 'P1', '任务包一')",
            "sql insert into t_eb_tasklistreceiver values (311, 301, 0, 'bos_user', 2)",
            "sql insert into t_epm_modelperm values (51, 10)",
            "sql insert into t_epm_modelpermentry values (52, 51, 1, 'bos_user', 3), (53, 51, 2, 'bos_usergroup', 4)",
            "open eb_taskempower kd.epm.eb.formplugin.task.BgTaskEmpowerPlugin taskPackageId=301 model=10",
            "click advcontoolbarap.btn_sel_user");
        assertShown(out, "show form: bos_listf7 of bos_user");
        // The F7 excludes users 1, 2 and 3, so 2 (already a receiver) and 3 (a model-permission
        // user) cannot be picked, while 4 remains pickable.
        assertEquals("[id not in [1, 2, 3]]", ((ListShowParameter) runner.view().getFormShowParameter()).getListFilterParameter().getQFilters().toString());
        // Returning row 4 appends it after the existing receiver, so it is saved at seq 1.
        out = run("return rows 4", "show entryentity", "click btnok",
            "sql select fseq, freceivertype, freceiveruser from t_eb_tasklistreceiver order by fseq");
        assertShown(out, "entryentity[1] receivertype=bos_user receiveruser=bos_user#4");
        assertShown(out, "{fseq=0, freceivertype=bos_user, freceiveruser=2}");
        assertShown(out, "{fseq=1, freceivertype=bos_user, freceiveruser=4}");
        assertShown(out, "return data: true");
    }
}

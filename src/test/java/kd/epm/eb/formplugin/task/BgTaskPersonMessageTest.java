/*
 * Checks the executor info form built from executorIds, where each user row shows that user's
 * positions and departments.
 */
package kd.epm.eb.formplugin.task;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class BgTaskPersonMessageTest extends PluginTestCase {

    @Test
    public void listsMainJobOrElseAllJobs() {
        List<String> out = run(
            "sql insert into t_bos_adminorg (fid, fnumber, fname) values (11, 'D1', '财务部'), (12, 'D2', '市场部')",
            "sql insert into t_bos_user (fid, fnumber, fname) values (1, 'u1', '张三'), (2, 'u2', '李四')",
            "sql insert into t_bos_userposition values (101, 1, 1, 12, '顾问', true), (102, 1, 2, 11, '会计', false),"
                + " (103, 2, 1, 11, '出纳', true), (104, 2, 2, 12, '专员', true)",
            "open eb_taskpersonmessage kd.epm.eb.formplugin.task.BgTaskPersonMessage executorIds=idset:1,2",
            "show entryentity");
        // User 1 has one position flagged false, and only that position, with its department, is
        // shown.
        assertShown(out, "entryentity[0] username=1 position=会计 dpt=财务部");
        // User 2 has no position flagged false, so both positions and both departments are joined
        // in seeding order.
        assertShown(out, "entryentity[1] username=2 position=出纳专员 dpt=财务部市场部");
    }
}

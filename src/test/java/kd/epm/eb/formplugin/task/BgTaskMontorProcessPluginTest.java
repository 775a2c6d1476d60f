/*
 * Exercises the task monitoring form. It lists the report processes of chosen task packages with
 * their executors and watchers, filters them by a target status, exports them to Excel and sends
 * reminders. OPEN is a format string whose %s takes the target status, and each test opens it
 * again over the same seed. Rows are checked through the printed entry lines.
 */
package kd.epm.eb.formplugin.task;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;

import kd.epm.eb.formplugin.PluginTestCase;

public class BgTaskMontorProcessPluginTest extends PluginTestCase {

    /**
     * The filter is JSON holding package 301 and the status name, e.g. %s replaced by NOSTART.
     */
    private static final String OPEN = "open eb_taskmonitorprocess kd.epm.eb.formplugin.task.BgTaskMontorProcessPlugin modelId=10 bizModelId=0"
            + " taskProcessFilter={\"taskPackageIds\":[301],\"targetStatus\":\"%s\"}";

    /** 任务包 P1 的任务 T1（已过截止日期）下达到 E01（执行人 2、负责人 1）和 E02：E01 两张报表未开始、已审批，E02 一张编制过未提交。 */
    private void seed() {
        seedModels();
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values"
                + " (202, 10, 102, 'E01', '华东', 0), (203, 10, 102, 'E02', '华南', 0)",
            "sql insert into t_eb_tasklist (fid, fmodelid, fnumber, fname) values (301, 10, 'P1', '任务包一')",
            "sql insert into t_eb_task (fid, fmodelid, ftasklistid, fnumber, fname, ftaskseq, fenddate) values"
                + " (401, 10, 301, 'T1', '任务一', 1, '2020-01-31 00:00:00')",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname) values (601, 10, 'R1', '报表一'), (602, 10, 'R2', '报表二')",
            "sql insert into t_eb_taskprocess (fid, fmodelid, ftaskid, forgid) values (901, 10, 401, 202), (902, 10, 401, 203)",
            "sql insert into t_eb_taskprocess_exec values (911, 901, 2)",
            "sql insert into t_eb_taskprocess_sup values (921, 901, 1)",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftask, fentity, ftemplate, ftaskprocess, fstatus, fmodifydate) values"
                + " (801, 10, 401, 202, 601, 901, '0', null), (802, 10, 401, 202, 602, 901, '2', '2020-01-10 00:00:00'),"
                + " (803, 10, 401, 203, 601, 902, '0', '2020-01-10 00:00:00')");
    }

    @Test
    public void listsReportsOfTheTaskPackageAndRemindsTheirExecutors() throws Exception {
        seed();
        // Rows 0 and 1 are selected before remind. Both are on org 202 with executor 2, so the
        // reminder form opens with an executorid parameter.
        List<String> out = run(String.format(OPEN, "ALL"), "show entryentity", "click advcontoolbarap.exportdata",
                "select entryentity 0 1", "click remind");
        // Executors and watchers come from process 901's exec and sup rows, so both org 202
        // reports show them. Org 203's process 902 has none and shows empty lists.
        assertShown(out, "entryentity[0] tasklistname=任务包一 taskname=任务一 orgname=华东 templatename=报表一 state=未开始"
                + " executors=[{fbasedataid=李四}] watchers=[{fbasedataid=张三}]");
        assertShown(out, "entryentity[1] tasklistname=任务包一 taskname=任务一 orgname=华东 templatename=报表二 state=已审批"
                + " executors=[{fbasedataid=李四}] watchers=[{fbasedataid=张三}]");
        assertShown(out, "entryentity[2] tasklistname=任务包一 taskname=任务一 orgname=华南 templatename=报表一 state=未开始"
                + " executors=[] watchers=[]");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("show form: eb_taskmessageremin {executorid=")));
        // The export is read from the temp file cache using the URL printed after 'download: '.
        String url = out.stream().filter(l -> l.startsWith("download: ")).findFirst().get().substring("download: ".length());
        try (XSSFWorkbook wb = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            // Sheet row 2 carries the second entry (report 802), with cells 2 to 5 holding org,
            // template, state and executor.
            Row row = wb.getSheetAt(0).getRow(2);
            assertEquals("华东 报表二 已审批 李四", row.getCell(2) + " " + row.getCell(3) + " " + row.getCell(4) + " " + row.getCell(5));
        }
    }

    @Test
    public void targetStatusKeepsOnlyMatchingReports() {
        seed();
        // NOSTART keeps report 801, which has status '0' and no modify date.
        assertShown(run(String.format(OPEN, "NOSTART"), "show entryentity"), "entryentity[0] tasklistname=任务包一 taskname=任务一"
                + " orgname=华东 templatename=报表一 state=未开始 executors=[{fbasedataid=李四}] watchers=[{fbasedataid=张三}]");
        // STARTTING keeps only 803, which also has status '0' but has a modify date.
        List<String> out = run(String.format(OPEN, "STARTTING"), "show entryentity");
        assertShown(out, "entryentity[0] tasklistname=任务包一 taskname=任务一 orgname=华南 templatename=报表一 state=未开始 executors=[] watchers=[]");
        assertNotShown(out, "entryentity[1]");
        // OVERDUE keeps exactly the two unfinished reports 801 and 803, as the task's end date has
        // passed; approved 802 drops out.
        out = run(String.format(OPEN, "OVERDUE"), "show entryentity");
        assertShown(out, "entryentity[1] tasklistname=任务包一 taskname=任务一 orgname=华南 templatename=报表一 state=未开始 executors=[] watchers=[]");
        assertNotShown(out, "entryentity[2]");
    }

    @Test
    public void remindNeedsSelectedRowsWithExecutors() {
        seed();
        // AUDITED leaves the grid with no selection, so remind stops at the select-rows tip.
        assertShown(run(String.format(OPEN, "AUDITED"), "click remind"), "tip: 请先选择操作的行");
        // Under STARTTING, row 0 is 803 on org 203, which has no executor, so the empty-executor
        // tip appears.
        assertShown(run(String.format(OPEN, "STARTTING"), "select entryentity 0", "click remind"), "tip: 当前选择的行的执人为空");
    }
}

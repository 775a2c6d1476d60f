/*
 * Checks that exporting a task's dispatch builds a workbook with one row per dispatched org,
 * listing its executors and supervisors, and that a task with no dispatched org only shows a tip.
 * Both tests seed the same rows. Each then notes how long the form output log is, calls loadData
 * for one task and reads only the lines added after that point. The first test takes the download
 * URL the export shows and reopens the file from the temp file cache to read its sheet.
 */
package kd.epm.eb.formplugin.task.importAndExport;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.formplugin.PluginTestCase;

public class TaskDispatchExportPluginTest extends PluginTestCase {

    /** 任务 401 下达到 E01（执行人 1、3，监督人 2）、E02（执行人 2，无监督人），另有一行未填组织。 */
    private void seed() {
        seedModels();
        run("sql insert into t_bos_user (fid, fnumber, fname) values (3, null, '王五')",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values"
                + " (202, 10, 102, 'E01', '华东', 0), (203, 10, 102, 'E02', '华南', 0)",
            "sql insert into t_eb_taskdispatchsave values (1001, 401, 202), (1002, 401, 203), (1003, 401, null), (1004, 402, 202)",
            "sql insert into t_eb_taskdispatchsave_exec values (1011, 1001, 1), (1012, 1001, 3), (1013, 1002, 2), (1014, 1003, 1)",
            "sql insert into t_eb_taskdispatchsave_sup values (1021, 1001, 1, 2)",
            "open eb_taskdecompose kd.epm.eb.formplugin.AbstractFormPlugin");
    }

    /**
     * Joins the first six cells of a row with '|' and writes "-" for a missing cell, so a whole
     * row can be compared as one string.
     */
    private static String cells(Row row) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            text.append(row.getCell(i) == null ? "-" : row.getCell(i).toString()).append('|');
        }
        return text.toString();
    }

    @Test
    public void exportsOrgsWithTheirExecutorsAndSupervisors() throws Exception {
        seed();
        // Output before this index belongs to the seed steps and is left out of the assertions.
        int from = FormView.output().size();
        TaskDispatchExportPlugin.getInstance(401L, runner.view()).loadData();
        List<String> out = FormView.output().subList(from, FormView.output().size());
        assertShown(out, "success: 导出成功");
        // The last line the export adds is "download: " followed by the temp cache key, which this
        // strips off.
        String url = out.get(out.size() - 1).substring("download: ".length());
        try (XSSFWorkbook wb = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            XSSFSheet sheet = wb.getSheet("任务下达");
            assertEquals("*组织编码|~组织名称|任务执行人工号|任务执行人名称|监督人工号|监督人名称|", cells(sheet.getRow(2)));
            // E01 has executors 1 and 3, joined by commas in both columns; user 3 has a null
            // number, so its number cell shows the placeholder text instead.
            assertEquals("E01|华东|u1,工号为空|张三,王五|u2|李四|", cells(sheet.getRow(3)));
            assertEquals("E02|华南|u2|李四|-|-|", cells(sheet.getRow(4)));
            assertEquals(4, sheet.getLastRowNum());
        }
    }

    @Test
    public void taskWithoutDispatchedOrgsHasNothingToExport() {
        seed();
        // Clearing the org of task 402's only dispatch line leaves that task with nothing to
        // export.
        run("sql update t_eb_taskdispatchsave set fdistorg = null where ftaskid = 402");
        int from = FormView.output().size();
        TaskDispatchExportPlugin.getInstance(402L, runner.view()).loadData();
        assertEquals("[tip: 未找到可导出数据]", FormView.output().subList(from, FormView.output().size()).toString());
    }
}

package kd.epm.eb.formplugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;

import kd.epm.eb.formplugin.PluginTestCase;

public class BgTaskDecomposePluginTest extends PluginTestCase {

    private static final String OPEN = "open eb_taskdecompose kd.epm.eb.formplugin.task.BgTaskDecomposePlugin";

    /** 组织 E 下有 E01、E02；用户 1 收到任务包 P1 中任务 T1（模板 601）在 E 上的分解。 */
    private void seedTask() {
        seedModels();
        // Root org 201 (long number E) has children 202 and 203. fexecutorid and fownerid give
        // each org its default executor and supervisor.
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, fdseq, fexecutorid, fownerid) values"
                + " (201, 10, 102, 'E', '集团', 0, 'E', 1, 1, 1), (202, 10, 102, 'E01', '华东', 201, 'E!E01', 2, 2, 1),"
                + " (203, 10, 102, 'E02', '华南', 201, 'E!E02', 3, 2, 2)",
            "sql insert into t_eb_tasklist (fid, fmodelid, fnumber, fname, fyear) values (301, 10, 'P1', '任务包一', 31)",
            "sql insert into t_eb_task (fid, fmodelid, ftasklistid, fnumber, fname, ftaskseq) values (402, 10, 301, 'T2', '任务二', 2),"
                + " (401, 10, 301, 'T1', '任务一', 1)",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname) values (601, 10, 'R1', '报表一')",
            "sql insert into t_eb_tasktemplate values (611, 401, 1, 601)",
            "sql insert into t_eb_taskdecompose (fid, fmodelid, ftaskid, forgid, fstatus, fparentdecompose, flongnumber) values"
                + " (701, 10, 401, 201, '1', 0, 'E|')",
            "sql insert into t_eb_taskdecompose_exec values (711, 701, 1)");
    }

    @Test
    public void decomposesTaskToChildOrgAndDispatchesIt() {
        seedTask();
        List<String> out = run(OPEN, "show to_dec_entryentity");
        assertShown(out, "tree lefttree: focus 301 任务包一");
        assertShown(out, "to_dec_entryentity[0] to_taskdecid=701 to_org=epm_entitymembertree#201 to_orgview=null to_task=eb_task#401"
                + " to_manager=null to_executors=[{fbasedataid=bos_user#1}] to_supervisors=[] to_modifier=null to_modifydate=null"
                + " to_longnumber=E| decompose_count=0");
        // A saved new row is a draft (status 0). Its long number is the parent's "E|" plus "E01|",
        // and its parent is 701.
        out = run("select to_dec_entryentity 0", "click toolbar.addrow", "set org 202 0", "click toolbar.save",
                "sql select forgid, fstatus, flongnumber, fparentdecompose from t_eb_taskdecompose where fid <> 701");
        assertShown(out, "success: 保存成功。");
        assertShown(out, "{forgid=202, fstatus=0, flongnumber=E|E01|, fparentdecompose=701}");
        // Dispatching sets status 1, uses org 202's executor 2 and owner 1 as supervisor, and
        // writes one task process per template. It also writes a report process in year 31, taken
        // from the task list, at status 0.
        out = run("select dec_entryentity 0", "click toolbar.decompose", "show to_dec_entryentity",
                "sql select d.fstatus, e.fbasedataid, s.fbasedataid sup from t_eb_taskdecompose d join t_eb_taskdecompose_exec e on e.fid = d.fid"
                    + " join t_eb_taskdecompose_sup s on s.fid = d.fid where d.forgid = 202",
                "sql select p.forgid, p.ftemplateid, p.ftempseq, p.flongnumber, e.fbasedataid from t_eb_taskprocess p join t_eb_taskprocess_exec e on e.fid = p.fid",
                "sql select ftask, fentity, ftemplate, fyear, fstatus from t_eb_reportprocess");
        assertShown(out, "success: 下达成功。");
        assertShown(out, "{fstatus=1, fbasedataid=2, sup=1}");
        assertShown(out, "{forgid=202, ftemplateid=601, ftempseq=1, flongnumber=E|E01|, fbasedataid=2}");
        assertShown(out, "{ftask=401, fentity=202, ftemplate=601, fyear=31, fstatus=0}");
    }

    /** 已分解到 E01 的一行：status 为 0 暂存、1 已下达。 */
    private void seedChild(String status) {
        run("sql insert into t_eb_taskdecompose (fid, fmodelid, ftaskid, forgid, fstatus, fparentdecompose, flongnumber) values"
                + " (702, 10, 401, 202, '" + status + "', 701, 'E|E01|')",
            "sql insert into t_eb_taskdecompose_exec values (712, 702, 2)");
    }

    @Test
    public void pickedOrgReplacesRowKeepingItsPeopleAndIsExported() throws Exception {
        seedTask();
        seedChild("0");
        // The F7 for the draft row's org leaves out the parent E, the already decomposed E01 and
        // id 202, and allows only orgs under E.
        List<String> out = run(OPEN, "select to_dec_entryentity 0", "select dec_entryentity 0", "f7 org 0", "return rows 203",
                "show dec_entryentity", "click toolbar.export");
        assertShown(out, "show form: epm_memberf7 {modelId=10, dimensionId=102, dimensionNumber=Entity, memberModel=epm_entitymembertree,"
                + " multiSelect=true, returnClassName=kd.bos.entity.datamodel.ListSelectedRow, busModelId=0, viewId=0,"
                + " customFilter=[number not in [E, E01], longnumber like E!%, id not in [202]], canSelectRoot=false,"
                + " verifyPermission=false, showDetail=false}");
        // Picking 203 changes the row's org but keeps its executor 2.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("dec_entryentity[0] status=0 ")
                && l.contains(" org=epm_entitymembertree#203 executors=[{fbasedataid=bos_user#2}] ")));
        // The last output line of this run is the download link of the export.
        String url = out.get(out.size() - 1).substring("download: ".length());
        try (XSSFWorkbook wb = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            // The exported data starts on the fourth row (index 3): org number, org name, executor
            // number, executor name.
            Row row = wb.getSheetAt(0).getRow(3);
            assertEquals("E02 华南 u2 李四", row.getCell(0) + " " + row.getCell(1) + " " + row.getCell(2) + " " + row.getCell(3));
        }
    }

    @Test
    public void orgPickedOnARowReplacesThatRow() {
        seedTask();
        seedChild("0");
        // Row 1 is draft 703 on org 203. Picking 204 there changes row 1 only, and row 0 stays on
        // 202.
        List<String> out = run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, fdseq) values"
                + " (204, 10, 102, 'E03', '华北', 201, 'E!E03', 4)",
            "sql insert into t_eb_taskdecompose (fid, fmodelid, ftaskid, forgid, fstatus, fparentdecompose, flongnumber) values (703, 10, 401, 203, '0', 701, 'E|E02|')",
            OPEN, "select to_dec_entryentity 0", "f7 org 1", "return rows 204", "show dec_entryentity");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("dec_entryentity[0] ") && l.contains(" org=epm_entitymembertree#202 ")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("dec_entryentity[1] ") && l.contains(" org=epm_entitymembertree#204 ")));
    }

    @Test
    public void cancelDispatchIsRefusedOnceReportsAreSubmitted() {
        seedTask();
        seedChild("1");
        // Report status '1' on org 202 means approval has started, so the first cancel is refused.
        run("sql insert into t_eb_reportprocess (fid, fmodel, ftask, fentity, ftemplate, fstatus) values (801, 10, 401, 202, 601, '1')",
            "sql insert into t_eb_taskprocess (fid, fmodelid, ftaskid, forgid, ftemplateid, flongnumber) values (901, 10, 401, 202, 601, 'E|E01|')");
        List<String> out = run(OPEN, "select to_dec_entryentity 0", "select dec_entryentity 0", "click toolbar.cancel_decompose");
        assertShown(out, "error: 组织【华东】的报表已开始审批，不能取消下达。");
        // With the report reset to '0', cancelling returns 702 to draft and removes its report and
        // task process rows.
        out = run("sql update t_eb_reportprocess set fstatus = '0'", "click toolbar.cancel_decompose",
                "sql select (select fstatus from t_eb_taskdecompose where fid = 702) s, (select count(*) from t_eb_reportprocess) r,"
                    + " (select count(*) from t_eb_taskprocess) p");
        assertShown(out, "success: 取消下达成功。");
        assertShown(out, "{s=0, r=0, p=0}");
    }

    @Test
    public void addRowNeedsAnOrgWithChildrenLeftToDecompose() {
        seedTask();
        seedChild("1");
        // Both children of E are now dispatched.
        run("sql insert into t_eb_taskdecompose (fid, fmodelid, ftaskid, forgid, fstatus, fparentdecompose, flongnumber) values"
                + " (703, 10, 401, 203, '1', 701, 'E|E02|')", "sql insert into t_eb_taskdecompose_exec values (713, 703, 1)");
        assertShown(run(OPEN, "select to_dec_entryentity 0", "click toolbar.addrow"), "tip: 组织已全部分解。");
        // Row 1 is 702 on leaf org E01, which has no children.
        assertShown(run("select to_dec_entryentity 1", "click toolbar.addrow"), "tip: 明细组织无法再分解。");
    }

    @Test
    public void unsavedRowsAreSavedOnConfirmAndDispatchedRowsHandedOver() {
        seedTask();
        seedChild("1");
        // Refresh with an unsaved row asks first. Answering yes saves the row, so org 203 then has
        // one row.
        List<String> out = run(OPEN, "select to_dec_entryentity 0", "click toolbar.addrow", "set org 203 1", "click toolbar.refresh",
                "confirm yes", "sql select count(*) n from t_eb_taskdecompose where forgid = 203");
        assertShown(out, "confirm YesNo: 继续操作将会清除未保存的任务分解数据，请确认是否保存？");
        assertShown(out, "{n=1}");
        // Row 0 is dispatched and row 1 is a draft. The draft is skipped and the hand-over form
        // returns "success".
        out = run("select to_dec_entryentity 0", "select dec_entryentity 0 1", "click toolbar.transfer", "return \"success\"");
        assertShown(out, "tip: 已跳过暂存任务。");
        assertShown(out, "success: 转交成功。");
    }

    /** 按引出模板的格式，自第4行起每行：组织编码|组织名称|执行人工号|执行人名称|负责人工号|负责人名称。 */
    private static String workbook(String... rows) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFSheet sheet = wb.createSheet();
            for (int r = 0; r < rows.length; r++) {
                // The limit of -1 keeps trailing empty cells, so every row still has six cells.
                String[] cells = rows[r].split("\\|", -1);
                // Data starts on the fourth sheet row, matching the export layout.
                Row row = sheet.createRow(r + 3);
                for (int c = 0; c < cells.length; c++) {
                    row.createCell(c).setCellValue(cells[c]);
                }
            }
            File file = File.createTempFile("taskdecompose", ".xlsx");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                wb.write(out);
            }
            return file.getPath();
        }
    }

    @Test
    public void importAddsAndRewritesDraftRowsOrRefusesTheFile() throws IOException {
        seedTask();
        seedChild("0");
        // E9 is not a child of E, so the whole file is refused and row 4 is named in the message.
        List<String> out = run(OPEN, "select to_dec_entryentity 0", "click toolbar.import", "click btndownload",
                "upload attachmentpanelap " + workbook("E9|x|u1|||"), "click btnok");
        assertShown(out, "show form: epm_import {model=10, taskDecomposeId=701}");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("download: ")));
        assertShown(out, "tip: 导入失败：第4行组织【E9】不是待分解组织的下级组织");
        // The E01 line rewrites draft 702 with executor u1 (id 1). The E02 line adds a draft with
        // executors u2 and u1 (ids 1 and 2) and supervisor u1.
        out = run("click toolbar.import", "upload attachmentpanelap " + workbook("E01|华东|u1|张三||", "E02|华南|u2,u1|李四|u1|"), "click btnok",
                "sql select d.forgid, d.fstatus, d.flongnumber, group_concat(e.fbasedataid order by e.fbasedataid) ex,"
                    + " (select group_concat(fbasedataid) from t_eb_taskdecompose_sup s where s.fid = d.fid) sup"
                    + " from t_eb_taskdecompose d join t_eb_taskdecompose_exec e on e.fid = d.fid where d.fparentdecompose = 701"
                    + " group by d.fid, d.forgid, d.fstatus, d.flongnumber order by d.forgid");
        assertShown(out, "success: 导入成功。");
        assertShown(out, "{forgid=202, fstatus=0, flongnumber=E|E01|, ex=1, sup=null}");
        assertShown(out, "{forgid=203, fstatus=0, flongnumber=E|E02|, ex=1,2, sup=1}");
    }

    @Test
    public void modelPickerOffersUsableModelsAndPickingOneRebuildsTheTree() {
        seedTask();
        run(OPEN);
        // The picker offers model 20 but not model 30. Picking 20 clears the tree, since model 20
        // has no packages, and stores the choice in t_eb_userselect.
        List<String> out = run("f7 model", "return rows 20", "show model", "sql select fmodelid from t_eb_userselect");
        assertShown(out, "f7 row: 20 M2 体系二");
        assertNotShown(out, "f7 row: 30 M3 体系三");
        assertShown(out, "model = epm_model#20");
        assertShown(out, "tree lefttree: cleared");
        assertNotShown(out, "tree lefttree: focus 301 任务包一");
        assertShown(out, "{fmodelid=20}");
    }

    @Test
    public void treeSearchMovesBetweenMatchingNodes() {
        seedTask();
        run("sql insert into t_eb_tasklist (fid, fmodelid, fnumber, fname) values (302, 10, 'P2', '任务包二')",
            "sql insert into t_eb_task (fid, fmodelid, ftasklistid, fnumber, fname, ftaskseq) values (403, 10, 302, 'T3', '月报', 1)",
            "sql insert into t_eb_taskdecompose (fid, fmodelid, ftaskid, forgid, fstatus, fparentdecompose, flongnumber) values"
                + " (705, 10, 403, 201, '1', 0, 'E|')", "sql insert into t_eb_taskdecompose_exec values (715, 705, 1)", OPEN);
        // A new search jumps to the first match. Going past the last match shows a tip and leaves
        // the focus where it was.
        List<String> out = run("search searchap 任务包", "click searchnext", "click searchnext", "click searchbefore", "search searchap 周报");
        assertEquals("[> search searchap 任务包, tree lefttree: focus 301 任务包一, > click searchnext, tree lefttree: focus 302 任务包二,"
                + " > click searchnext, tip: 已经是最后一个。, > click searchbefore, tree lefttree: focus 301 任务包一,"
                + " > search searchap 周报, tip: 搜索无结果。]", out.toString());
    }

    /** E01 上已下达（执行人 2），E02 上暂存（执行人 1），已下达的一行在前。 */
    private List<String> openDispatchedAndDraft() {
        seedTask();
        seedChild("1");
        // 702 has a later modify date than 703, so the dispatched row is listed first.
        return run("sql insert into t_eb_taskdecompose (fid, fmodelid, ftaskid, forgid, fstatus, fparentdecompose, flongnumber, fmodifydate) values"
                + " (703, 10, 401, 203, '0', 701, 'E|E02|', '2026-01-01')", "sql insert into t_eb_taskdecompose_exec values (713, 703, 1)",
            "sql update t_eb_taskdecompose set fmodifydate = '2026-01-02' where fid = 702", OPEN, "select to_dec_entryentity 0",
            "select dec_entryentity 0 1");
    }

    @Test
    public void remindOpensTheMessageFormForDispatchedRowsOnly() {
        openDispatchedAndDraft();
        // Both rows are selected, so the draft is skipped with a tip.
        assertShown(run("click toolbar.message"), "tip: 已自动跳过暂存的任务。");
        // Index 5 of this run's output is the line that shows the reminder form.
        String shown = run("close", "select dec_entryentity 0", "click toolbar.message").get(5);
        String executorIds = shown.substring("show form: eb_taskmessageremin {executorid=".length(), shown.length() - 1);
        // The executor parameter is a serialized list. It holds only 2, the executor of dispatched
        // row 702.
        assertEquals("[2]", SerializationUtils.deSerializeFromBase64(executorIds).toString());
    }

    @Test
    public void deleteRowRemovesDraftsOnlyAndSaveDeletesThem() {
        openDispatchedAndDraft();
        // Delete keeps dispatched 702 and removes draft 703, and saving then deletes 703 from the
        // table.
        List<String> out = run("click toolbar.deleterow", "show dec_entryentity", "click toolbar.save",
                "sql select fid from t_eb_taskdecompose where fparentdecompose = 701");
        assertShown(out, "tip: 已分解任务不可删除，系统已自动跳过。");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("dec_entryentity[1]")));
        assertShown(out, "{fid=702}");
        assertNotShown(out, "{fid=703}");
    }

    @Test
    public void pickedOrgsGetTheirOwnSupervisors() {
        seedTask();
        // Each picked org gets its own supervisor from fownerid: 203 gets user 2.
        List<String> out = run(OPEN, "select to_dec_entryentity 0", "click toolbar.addrow", "f7 org 0", "return rows 203 202", "show dec_entryentity");
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" org=epm_entitymembertree#203 ") && l.contains(" supervisors=[{fbasedataid=bos_user#2}]")));
    }

    @Test
    public void changingModelSavesUnsavedRowsUnderTheOldModel() {
        seedTask();
        // Switching model with an unsaved row saves it under the old model 10 once confirmed.
        assertShown(run(OPEN, "select to_dec_entryentity 0", "click toolbar.addrow", "set org 202 0", "set model 20", "confirm yes",
                "sql select fmodelid from t_eb_taskdecompose where forgid = 202"), "{fmodelid=10}");
    }

    @Test
    public void rowsSavedOnAnotherWaitingRowTakeItsTask() {
        seedTask();
        // Moving to waiting row 704 with an unsaved row saves that row under 701 with task 401.
        // The later row is added under 704, so it is not in this query.
        assertShown(run("sql insert into t_eb_taskdecompose (fid, fmodelid, ftaskid, forgid, fstatus, fparentdecompose, flongnumber, fmodifydate)"
                + " values (704, 10, 402, 201, '1', 0, 'E|', '2000-01-01')", "sql insert into t_eb_taskdecompose_exec values (714, 704, 1)", OPEN,
                "select to_dec_entryentity 0", "click toolbar.addrow", "set org 202 0", "select to_dec_entryentity 1", "confirm yes",
                "click toolbar.addrow", "set org 202 0", "click toolbar.save", "sql select ftaskid from t_eb_taskdecompose where fparentdecompose = 701"),
                "{ftaskid=401}");
    }
}

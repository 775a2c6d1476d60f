/*
 * Tests the recipient mapping bill, whose entries link an org to persons with an enabled status.
 * Covered are Excel export of the entries, Excel import that merges rows by org code, per-row
 * import checks that return an error workbook, template download, save-time checks, new-bill and
 * new-row defaults, and the org picker. The excel helper uses POI to build upload files, and
 * downloaded reads the returned workbook back from the temp file cache. The seed gives model 10 an
 * Entity root 200 with leaves D1 to D3 under view 401, and mapping 50 with D1 mapped to users 1
 * and 2 (enabled) and D2 to user 2 (disabled).
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.epm.eb.formplugin.PluginTestCase;

public class ControlWarningRecipientMappingPluginTest extends PluginTestCase {
    private static final String PLUGIN = "kd.epm.eb.formplugin.control.budgetwarnning.ControlWarningRecipientMappingPlugin";
    /**
     * Opens mapping 50 as a bill.
     */
    private static final String BILL = "bill bgc_recipientmapping bgc_recipientmapping " + PLUGIN + " 50";
    /**
     * Template columns in order; the starred ones are the columns that the row checks require.
     */
    private static final String[] HEADER = {"组织名称", "组织编码*", "人员名称", "人员工号*（可多选用逗号分隔）", "状态"};
    /**
     * Gives one line per entry with its org, status and person ids in ascending order, joined by
     * group_concat and sorted by org, so tests can compare entries as plain text.
     */
    private static final String ENTRIES = "sql select e.forgid, e.fstatus, group_concat(p.fbasedataid order by p.fbasedataid) persons"
        + " from t_bgc_recipientmappingentry e join t_bgc_recipientmappingperson p on p.fid = e.fentryid group by e.fentryid, e.forgid, e.fstatus order by e.forgid";

    /** Model 10: Entity view 401 with orgs D1..D3; mapping RM1 maps D1 to both users (enabled) and D2 to user 2 (disabled). */
    private void seed() {
        seedModels();
        run("sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fissysview) values (401, 10, 102, 'V1', '基础视图', 0, true)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fisleaf) values (200, 10, 102, 'Entity', '组织', 0, 0),"
                + " (201, 10, 102, 'D1', '财务部', 200, 1), (202, 10, 102, 'D2', '市场部', 200, 1), (203, 10, 102, 'D3', '人事部', 200, 1)",
            "sql insert into t_bgc_recipientmapping (fid, fmodelid, fnumber, fname) values (50, 10, 'RM1', '映射')",
            "sql insert into t_bgc_recipientmappingentry (fentryid, fid, fseq, forgtypeitem, fbgorgviewid, forgid, fstatus)"
                + " values (51, 50, 1, 'epm_entitymembertree', 401, 201, true), (52, 50, 2, 'epm_entitymembertree', 401, 202, false)",
            "sql insert into t_bgc_recipientmappingperson (fentryid, fid, fseq, fbasedataid) values (61, 51, 1, 1), (62, 51, 2, 2), (63, 52, 1, 2)");
    }

    /**
     * The header and rows are written from sheet row index 1 onward, leaving row 0 empty, which
     * matches the template's header at row 1 and downloaded reading data from row 2. The path
     * returned is a temp file deleted when the JVM exits; with no rows, the file holds only the
     * header.
     */
    static String excel(String[] header, String[]... rows) throws IOException {
        XSSFWorkbook book = new XSSFWorkbook();
        XSSFSheet sheet = book.createSheet();
        String[][] all = new String[rows.length + 1][];
        all[0] = header;
        // Header first, then the data rows shifted down by one.
        System.arraycopy(rows, 0, all, 1, rows.length);
        for (int r = 0; r < all.length; r++) {
            XSSFRow row = sheet.createRow(r + 1);
            for (int c = 0; c < all[r].length; c++) {
                row.createCell(c).setCellValue(all[r][c]);
            }
        }
        File file = File.createTempFile("recipientmapping", ".xlsx");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        return file.getPath();
    }

    /** The rows from index 2 of the workbook offered for download last, cells joined by '|'. */
    static List<String> downloaded(List<String> out) throws IOException {
        // Takes the last download line, so a second export in the same test reads only its own
        // file; get() throws if no file was offered. substring(10) drops the 10-character
        // "download: " prefix.
        String line = out.stream().filter(l -> l.startsWith("download: ")).reduce((a, b) -> b).get();
        XSSFSheet sheet = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(line.substring(10))).getSheetAt(0);
        List<String> rows = new ArrayList<>();
        // Skips the empty row 0 and the header at row 1.
        for (int r = 2; r <= sheet.getLastRowNum(); r++) {
            List<String> cells = new ArrayList<>();
            sheet.getRow(r).forEach(c -> cells.add(c.getStringCellValue()));
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    @Test
    public void exportWritesTheChosenRowsOrAll() throws IOException {
        seed();
        List<String> out = run(BILL, "click advcontoolbarap1.export");
        // Each exported row is org name, org code, person names, person numbers and status text,
        // with names and numbers comma-joined per entry.
        assertEquals("[财务部|D1|张三,李四|u1,u2|启用, 市场部|D2|李四|u2|禁用]", downloaded(out).toString());
        // Entry index 1 is the second row, D2, so only D2 is exported.
        out = run("select entryentity 1", "click advcontoolbarap1.export");
        assertEquals("[市场部|D2|李四|u2|禁用]", downloaded(out).toString());
    }

    @Test
    public void importUpdatesKnownOrgsAndAddsNewOnes() throws IOException {
        seed();
        // The D1 row replaces D1's persons with u2 and its status with disabled. The all-blank row
        // is skipped. D3 is new, with an empty status that becomes enabled and persons 1 and 2. D2
        // is not in the file and keeps its values.
        String file = excel(HEADER, new String[] {"财务部", "D1", "", "u2", "禁用"}, new String[] {"", "", "", "", ""},
            new String[] {"人事部", "D3", "", "u1,u2", ""});
        // The import only fills the bill; op save must run before ENTRIES can see the result.
        List<String> out = run(BILL, "click advcontoolbarap1.import", "upload attachmentpanelap " + file, "click btnok", "op save", ENTRIES);
        assertShown(out, "show form: epm_import {model=10, bgorgview=401}");
        assertShown(out, "close: epm_import");
        assertShown(out, "{forgid=201, fstatus=false, persons=2}");
        assertShown(out, "{forgid=202, fstatus=false, persons=2}");
        assertShown(out, "{forgid=203, fstatus=true, persons=1,2}");
    }

    @Test
    public void importRowChecksOfferTheFaultyRows() throws IOException {
        seed();
        // Expected errors in order: empty code; two codes in one row; the root Entity; both the
        // unknown D9 and the unknown u9 in one message; D2 given twice, which flags both rows; D3
        // without persons. The last row, D1 with u1, is valid and does not appear in the error
        // file.
        String file = excel(HEADER, new String[] {"", "", "", "u1", ""}, new String[] {"", "D1,D2", "", "u1", ""},
            new String[] {"", "Entity", "", "u1", ""}, new String[] {"", "D9", "", "u9", ""}, new String[] {"", "D2", "", "u1", "启用"},
            new String[] {"", "D2", "", "u2", "启用"}, new String[] {"", "D3", "", "", ""}, new String[] {"", "D1", "", "u1", "启用"});
        List<String> out = run(BILL, "click advcontoolbarap1.import", "upload attachmentpanelap " + file, "click btnok", ENTRIES);
        // Each faulty row comes back with its message appended as a sixth cell.
        assertEquals("[|||u1||组织编码不能为空, |D1,D2||u1||同一行只能填写一个组织, |Entity||u1||组织根节点Entity不能引入, "
            + "|D9||u9||组织D9不存在,人员u9不存在, |D2||u1|启用|存在组织重复的行, |D2||u2|启用|存在组织重复的行, |D3||||人员工号不能为空]",
            downloaded(out).toString());
        assertShown(out, "tip: 导入数据存在错误，请查看详情。");
        // The database is unchanged right after the import.
        assertShown(out, "{forgid=201, fstatus=true, persons=1,2}");
        // Saving shows that the valid D1 row was still loaded into the bill, leaving D1 with
        // person 1 only.
        assertShown(run("op save", ENTRIES), "{forgid=201, fstatus=true, persons=1}");
    }

    @Test
    public void importRefusesMissingWrongOrEmptyFiles() throws IOException {
        seed();
        // OK with no file gives the attachment error; a file whose first header reads 组织 instead
        // of 组织名称 is rejected as a wrong template.
        List<String> out = run(BILL, "click advcontoolbarap1.import", "click btnok",
            "upload attachmentpanelap " + excel(new String[] {"组织", "组织编码*", "人员名称", "人员工号*（可多选用逗号分隔）", "状态"}), "click btnok");
        assertShown(out, "error: 请先上传附件。");
        assertShown(out, "error: 上传的文件包含格式不正确文件，请下载正确格式的模板。");
        // A row whose only content is a space counts as empty, so the import has no data.
        out = run(BILL, "click advcontoolbarap1.import", "upload attachmentpanelap " + excel(HEADER, new String[] {"", " ", "", "", ""}), "click btnok");
        assertShown(out, "error: 导入数据不能为空");
    }

    @Test
    public void templateDownloadHasTheHeaderRow() throws IOException {
        seed();
        List<String> out = run(BILL, "click advcontoolbarap1.import", "click btndownload");
        String url = out.get(out.size() - 1).substring("download: ".length());
        XSSFRow header = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)).getSheetAt(0).getRow(1);
        // The template header sits at row 1, with the persons column at index 3.
        assertEquals("人员工号*（可多选用逗号分隔）", header.getCell(3).getStringCellValue());
    }

    @Test
    public void saveChecksEveryRowHasOrgAndPersonsAndNoOrgRepeats() {
        seed();
        // A Chinese number gets a tip, and a number with a space gets an error. Setting row 1 to
        // org 201 duplicates row 0, reported in 1-based rows as 第2行与第1行. Once that is changed to
        // 202, a third row that has an org but no persons is reported as 第3行. None of these saves
        // succeeds.
        List<String> out = run(BILL, "set number \"编码\"", "op save", "set number \"RM 1\"", "op save", "set number \"RM1\"",
            "set org 201 1", "op save", "set org 202 1", "addrow entryentity", "set org 203 2", "op save");
        assertShown(out, "tip: 编码不能输入中文");
        assertShown(out, "error: 编码只能由字母、数字、下划线、中划线和点组成。");
        assertShown(out, "tip: 第2行与第1行的组织重复");
        assertShown(out, "tip: 请同时选择第3行的组织和人员");
        assertEquals(0, out.stream().filter(l -> l.equals("operation save done")).count());
    }

    @Test
    public void newMappingTakesTheModelAndNewRowsTheEntityView() {
        seed();
        // Model 10 is set from the parameter, and a new row defaults to the entity member tree,
        // enabled status and view 401. Model id 99 is not seeded, so the second open asks for a
        // model.
        List<String> out = run("open bgc_recipientmapping " + PLUGIN + " KEY_MODEL_ID=json:10", "addrow entryentity", "show", "show entryentity",
            "open bgc_recipientmapping " + PLUGIN + " KEY_MODEL_ID=json:99");
        assertShown(out, "model = epm_model#10");
        assertShown(out, "entryentity[0] orgtypeitem=epm_entitymembertree status=true bgorgview=eb_dimensionview#401");
        assertShown(out, "tip: 请先选择体系");
    }

    @Test
    public void orgPickerIsTheEntityMemberF7OnTheRowView() {
        seed();
        List<String> out = run(BILL, "select entryentity 1", "f7 org 1");
        // The picker for row 1 opens the member F7 on the row's view 401 and passes the row's
        // current org 202.
        assertEquals(1, out.stream().filter(l -> l.startsWith("show form: epm_memberf7") && l.contains("viewId=401") && l.contains("202")).count());
    }
}

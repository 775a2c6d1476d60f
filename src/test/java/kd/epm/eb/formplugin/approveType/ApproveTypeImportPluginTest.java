/*
 * Tests the approval type import form. Each test seeds one business model with templates T1..T3
 * and an enabled type AT0 holding T3. It writes an xlsx of type rows, uploads it and clicks OK,
 * then checks the saved rows or the reasons listed in the error workbook offered for download. The
 * last test downloads the import template instead and reads its cells.
 */
package kd.epm.eb.formplugin.approveType;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;

import kd.epm.eb.formplugin.PluginTestCase;

public class ApproveTypeImportPluginTest extends PluginTestCase {
    private static final String OPEN = "open eb_approvetypeimport kd.epm.eb.formplugin.approveType.ApproveTypeImportPlugin model=20";
    /**
     * Header row placed above the data rows. The columns are type number, type name, business
     * model number and name, template number and name, and status.
     */
    private static final String[] TITLE = {"*审批类型编码", "*审批类型名称", "*业务模型编码", "业务模型名称", "*预算模板编码", "预算模板名称", "*状态"};

    /** BGMD model 20: business model BM1 with templates T1..T3; enabled type AT0 already holds T3. */
    private void seed() {
        seedModels();
        run("sql insert into t_eb_businessmodel values (801, 20, 'BM1', '业务模型一')",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (51, 20, 'DS1', '数据集', 801)",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname, fdatasetid) values (61, 20, 'T1', '模板一', 51), (62, 20, 'T2', '模板二', 51), (63, 20, 'T3', '模板三', 51)",
            "sql insert into t_eb_approvaltypeentity (fid, fmodelid, fbizmodelid, fnumber, fname, faudit_type, fstatus, fcurdataversion)"
                + " values (71, 20, 801, 'AT0', '已有', '0', 1, 0)",
            "sql insert into t_eb_approvaltypeentry (fentryid, fid, fseq, fdataversion, faudittype, ftemplateid) values (72, 71, 1, 0, '0', 63)");
    }

    /**
     * Builds an upload file: the header, then each given row, and returns its temp path for the
     * upload command.
     */
    private static String excel(String[]... rows) throws IOException {
        XSSFWorkbook book = new XSSFWorkbook();
        XSSFSheet sheet = book.createSheet("审批类型");
        String[][] all = new String[rows.length + 1][];
        all[0] = TITLE;
        System.arraycopy(rows, 0, all, 1, rows.length);
        for (int r = 0; r < all.length; r++) {
            // Rows start at sheet index 2, so the first two rows stay empty and the header sits on
            // the third row.
            XSSFRow row = sheet.createRow(r + 2);
            for (int c = 0; c < all[r].length; c++) {
                row.createCell(c).setCellValue(all[r][c]);
            }
        }
        File file = File.createTempFile("approvetype", ".xlsx");
        // The temp file is only removed when the JVM exits, so it stays readable through the
        // upload.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        return file.getPath();
    }

    /** The reasons written in the last column of the error workbook offered for download. */
    private static String errors(List<String> out) throws IOException {
        // Drops the "download: " prefix, 10 characters, to get the temp file cache key.
        String url = out.stream().filter(l -> l.startsWith("download: ")).findFirst().get().substring(10);
        XSSFSheet sheet = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)).getSheetAt(0);
        StringBuilder text = new StringBuilder();
        // Starts at row 1 to skip the header. Each row becomes "number:reason;", where
        // getLastCellNum is one past the last cell, hence the -1.
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            XSSFRow row = sheet.getRow(r);
            text.append(row.getCell(0).getStringCellValue()).append(':').append(row.getCell(row.getLastCellNum() - 1).getStringCellValue()).append(';');
        }
        return text.toString();
    }

    @Test
    public void importsTypesWithTheirTemplates() throws IOException {
        seed();
        // The two AT1 rows share number and name, so they form one type with T1 and T2. AT2 names
        // T9, which has no template.
        String file = excel(new String[] {"AT1", "类型一", "BM1", "", "T1", "", "启用"}, new String[] {"AT1", "类型一", "BM1", "", "T2", "", "启用"},
            new String[] {"AT2", "类型二", "BM1", "", "T9", "", "禁用"});
        List<String> out = run(OPEN, "upload attachmentpanel " + file, "click btnok");
        // Only the AT2 row is reported, with T9 missing under BM1.
        assertEquals("AT2:业务模型【BM1】下预算模板编码【T9】不存在;", errors(out));
        // Swaps T9 for T3. AT0 already holds T3, but AT2 is disabled, so the import succeeds.
        file = excel(new String[] {"AT1", "类型一", "BM1", "", "T1", "", "启用"}, new String[] {"AT1", "类型一", "BM1", "", "T2", "", "启用"},
            new String[] {"AT2", "类型二", "BM1", "", "T3", "", "禁用"});
        out = run(OPEN, "upload attachmentpanel " + file, "click btnok",
            "sql select t.fnumber, t.fname, t.fstatus, e.ftemplateid from t_eb_approvaltypeentity t"
                + " join t_eb_approvaltypeentry e on e.fid = t.fid where t.fid <> 71 order by t.fnumber, e.ftemplateid");
        assertShown(out, "return data: successful");
        assertShown(out, "{fnumber=AT1, fname=类型一, fstatus=1, ftemplateid=61}");
        assertShown(out, "{fnumber=AT1, fname=类型一, fstatus=1, ftemplateid=62}");
        assertShown(out, "{fnumber=AT2, fname=类型二, fstatus=0, ftemplateid=63}");
    }

    @Test
    public void rowRulesRejectConflicts() throws IOException {
        seed();
        // Each row breaks one rule: AT0's number exists, and T3 is held by AT0. AT2 comes with two
        // names, and AT3 repeats T1 from an AT2 row.
        String file = excel(new String[] {"AT0", "已有", "BM1", "", "T1", "", "启用"}, new String[] {"AT1", "类型一", "BM1", "", "T3", "", "启用"},
            new String[] {"AT2", "类型二", "BM1", "", "T1", "", "启用"}, new String[] {"AT2", "别名", "BM1", "", "T2", "", "启用"},
            new String[] {"AT3", "类型三", "BM1", "", "T1", "", "启用"});
        List<String> out = run(OPEN, "upload attachmentpanel " + file, "click btnok", "sql select count(*) n from t_eb_approvaltypeentity");
        assertEquals("AT0:当前体系下已存在相同编码的审批类型;AT1:该模板已存在于相同体系下的审批类型中;"
            + "AT2:待导入的数据中存在相同审批类型编码但是不同审批类型名称的数据;AT3:待导入的数据中存在相同预算模板编码的数据;", errors(out));
        // A count of 1 means none of these rows was saved, and only AT0 remains.
        assertShown(out, "{n=1}");
    }

    @Test
    public void templateListsModelTemplates() throws IOException {
        seed();
        List<String> out = run(OPEN, "click btn_download");
        // The download is the last output line.
        String url = out.get(out.size() - 1).substring("download: ".length());
        XSSFWorkbook book = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
        // The first sheet's header is on row 2, with the business model number in column 2.
        assertEquals("*业务模型编码", book.getSheetAt(0).getRow(2).getCell(2).getStringCellValue());
        // The second sheet lists the model's templates, with T3 on row 3.
        assertEquals("T3", book.getSheetAt(1).getRow(3).getCell(2).getStringCellValue());
        assertEquals("模板三", book.getSheetAt(1).getRow(3).getCell(3).getStringCellValue());
    }
}

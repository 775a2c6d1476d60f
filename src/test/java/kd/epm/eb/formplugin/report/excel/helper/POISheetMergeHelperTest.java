/*
 * Checks POISheetMergeHelper.mergeWorkBook, which copies the sheets of an XSSF workbook into a
 * streaming SXSSF workbook. The first test merges two workbooks and checks the copied values,
 * styles, merged region, freeze pane and validation. The second checks that row outline groups are
 * copied. The third checks that an export cancelled in the cache removes the sheet it was
 * building. The first two tests write the streaming workbook to bytes and read it back as an
 * XSSFWorkbook, because the streaming sheets cannot be inspected directly once rows are flushed.
 */
package kd.epm.eb.formplugin.report.excel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.epm.eb.common.report.excel.ExportExceptionHelper;
import kd.epm.eb.common.report.excel.exception.KDEpmExportCancelException;
import kd.epm.eb.formplugin.PluginTestCase;

public class POISheetMergeHelperTest extends PluginTestCase {

    /** 一张报表：合并的表头（粗体）、冻结、下拉校验、数值、公式与错误值 */
    private static XSSFWorkbook report(String sheetName) {
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet sheet = wb.createSheet(sheetName);
        CellStyle bold = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        bold.setFont(font);
        Row head = sheet.createRow(0);
        head.createCell(0).setCellValue("预算表");
        head.getCell(0).setCellStyle(bold);
        // Merging A1:C1 lets the test check later that the region comes through as the text
        // "A1:C1".
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 2));
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue(12.5);
        row.createCell(1).setCellValue(true);
        row.createCell(2).setCellFormula("A2*2");
        // Stores the #N/A error by its code, so the copy must keep the error-cell type rather than
        // turn it into a number.
        row.createCell(3).setCellErrorValue(FormulaError.NA.getCode());
        // Passes 1 column and 1 row, so the first row is frozen; the test later checks that the
        // horizontal split position is 1.
        sheet.createFreezePane(1, 1);
        // The list validation covers only cell B2, which gives exactly one validation to count on
        // the copied sheet.
        sheet.addValidationData(sheet.getDataValidationHelper().createValidation(
            sheet.getDataValidationHelper().createExplicitListConstraint(new String[] {"是", "否"}), new CellRangeAddressList(1, 1, 1, 1)));
        return wb;
    }

    @Test
    public void appendsEverySheetWithValuesStylesAndLayout() throws IOException {
        SXSSFWorkbook base = new SXSSFWorkbook();
        // Each call appends one sheet to the same base workbook. The two source sheets have
        // different names, so the base ends up with two sheets that can be looked up by name.
        POISheetMergeHelper.mergeWorkBook(base, report("组织一"), "dynamic", new HashMap<>(), 1L);
        POISheetMergeHelper.mergeWorkBook(base, report("组织二"), "dynamic", new HashMap<>(), 1L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        base.write(out);
        XSSFWorkbook merged = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, merged.getNumberOfSheets());
        XSSFSheet sheet = merged.getSheet("组织二");
        Cell title = sheet.getRow(0).getCell(0);
        assertEquals("预算表", title.getStringCellValue());
        assertEquals(true, merged.getFontAt(title.getCellStyle().getFontIndex()).getBold());
        // The source title cell sets no border, so a thin left border on the copy shows that the
        // merge adds borders to copied styles.
        assertEquals(BorderStyle.THIN, title.getCellStyle().getBorderLeft());
        assertEquals(12.5, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
        assertEquals(true, sheet.getRow(1).getCell(1).getBooleanCellValue());
        assertEquals("A2*2", sheet.getRow(1).getCell(2).getCellFormula());
        // FormulaError.forInt turns the stored error code back into its display text, so the check
        // does not depend on the code's numeric value.
        assertEquals("#N/A", FormulaError.forInt(sheet.getRow(1).getCell(3).getErrorCellValue()).getString());
        assertEquals("A1:C1", sheet.getMergedRegion(0).formatAsString());
        assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
        assertEquals(1, sheet.getDataValidations().size());
    }

    @Test
    public void twoRowGroupsAtOneLevelStayApart() throws IOException {
        XSSFWorkbook from = new XSSFWorkbook();
        XSSFSheet fromSheet = from.createSheet("组织一");
        // Creates six rows holding 0 to 5, so every row exists before it is grouped.
        for (int i = 0; i < 6; i++) {
            fromSheet.createRow(i).createCell(0).setCellValue(i);
        }
        // The two groups at the same level are split by rows 2 and 3. A copy that joined them into
        // one group over rows 0 to 5 would give those rows level 1 instead of "0 0".
        fromSheet.groupRow(0, 1);
        fromSheet.groupRow(4, 5);
        SXSSFWorkbook base = new SXSSFWorkbook();
        POISheetMergeHelper.mergeWorkBook(base, from, null, new HashMap<>(), 1L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        base.write(out);
        XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("组织一");
        assertEquals("1 1 0 0 1 1", sheet.getRow(0).getOutlineLevel() + " " + sheet.getRow(1).getOutlineLevel() + " " + sheet.getRow(2).getOutlineLevel()
            + " " + sheet.getRow(3).getOutlineLevel() + " " + sheet.getRow(4).getOutlineLevel() + " " + sheet.getRow(5).getOutlineLevel());
    }

    @Test
    public void cancelledExportDropsTheHalfBuiltSheet() {
        // The cancel flag is stored under the prefix plus job id 2. The first merge, under job 1,
        // runs normally, and only the second merge sees the flag.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").put(ExportExceptionHelper.CANCEL_KEY_PREFIX + 2L, "true");
        SXSSFWorkbook base = new SXSSFWorkbook();
        POISheetMergeHelper.mergeWorkBook(base, report("组织一"), null, new HashMap<>(), 1L);
        try {
            POISheetMergeHelper.mergeWorkBook(base, report("组织二"), null, new HashMap<>(), 2L);
            fail("export was cancelled");
        } catch (KDEpmExportCancelException e) {
            // After the exception the base keeps only the first sheet, so the half-built 组织二 sheet
            // has been removed.
            assertEquals(1, base.getNumberOfSheets());
            assertEquals("组织一", base.getSheetName(0));
        }
    }
}

/*
 * Fills an xlsx workbook row by row and publishes it as a temporary download. A caller either
 * loads a classpath template or keeps the empty default workbook, sets the start cell, calls
 * createRow once per line, and calls getDownloadUrl last. rowIndex and colIndex form a shared
 * cursor, and each createRow moves it down one row.
 */
package kd.epm.eb.common.utils.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;

/**
 * Excel 写出：读入模板，自起始位置逐行写入，保存为临时文件供下载
 */
public class BgExcelWriter {

    /**
     * Starts as an empty workbook so that rows can be written without a template;
     * readTemplateByClasspath replaces it.
     */
    private XSSFWorkbook workbook = new XSSFWorkbook();
    private int rowIndex;
    private int colIndex;

    public static BgExcelWriter getInstance() {
        return new BgExcelWriter();
    }

    public BgExcelWriter readTemplateByClasspath(String path) {
        try (InputStream in = BgExcelWriter.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                // A missing resource is reported with its path instead of passing a null stream
                // on.
                throw new IllegalStateException("template not found: " + path);
            }
            workbook = new XSSFWorkbook(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * Resets the cursor; both values are zero-based. Later createRow calls only move the row down
     * from here.
     */
    public void setStarPosition(int row, int col) {
        this.rowIndex = row;
        this.colIndex = col;
    }

    /**
     * 在第一个工作表的当前行写入一行，之后移到下一行
     */
    public void createRow(Object[] values) {
        createRow(null, values);
    }

    public void createRow(List<String> values) {
        createRow(values.toArray());
    }

    /**
     * 写入一行，各单元格用此样式（为空时不设样式）
     */
    public void createRow(CellStyle style, Object[] values) {
        // Writes always go to the first sheet. A sheet is created only when the workbook has none,
        // as with the default empty workbook.
        Sheet sheet = workbook.getNumberOfSheets() == 0 ? workbook.createSheet() : workbook.getSheetAt(0);
        // An existing template row is reused, so its other cells keep their content and
        // formatting.
        Row row = sheet.getRow(rowIndex) == null ? sheet.createRow(rowIndex) : sheet.getRow(rowIndex);
        for (int i = 0; i < values.length; i++) {
            // createCell replaces any cell already at that column, so template values inside the
            // written range are overwritten.
            Cell cell = row.createCell(colIndex + i);
            // Every value is stored as text through toString, so numbers do not become numeric
            // cells; null becomes empty text.
            cell.setCellValue(values[i] == null ? "" : values[i].toString());
            if (style != null) {
                cell.setCellStyle(style);
            }
        }
        rowIndex++;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public String getDownloadUrl(String fileName) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            workbook.write(out);
            // The workbook is closed after writing, so no rows can be added once the URL has been
            // produced.
            workbook.close();
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, new ByteArrayInputStream(out.toByteArray()), 5000);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Builds the blank import template from an ImportEntity, and offers row, cell and text helpers for
 * reading and writing sheets. createImportTemplate writes the title and notes into merged rows 0
 * and 1. It then puts each Header's title into row 2, at the column named by its map key, and
 * attaches the Header's comment to that cell as a note. saveFileAsUrl stores any workbook as a
 * temporary xlsx download. Templates need an instance from getInstance(ImportEntity); the shared
 * instance from getInstance() has no entity and serves only the helper methods.
 */
package kd.epm.eb.common.utils.fileImport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

/**
 * 引入模板工具：按模板内容生成工作簿（第 0 行标题、第 1 行说明、第 2 行列头及其批注，数据自第 3 行起），并存为临时文件
 */
public class FileImportUtils {

    /**
     * Shared instance for the helper methods. It has no entity, so createImportTemplate cannot be
     * called on it.
     */
    private static final FileImportUtils INSTANCE = new FileImportUtils(null);

    /**
     * Formats cells as they are displayed, so a numeric code such as 1001 reads as "1001" rather
     * than as a double.
     */
    private final DataFormatter formatter = new DataFormatter();

    private final ImportEntity importEntity;

    private FileImportUtils(ImportEntity importEntity) {
        this.importEntity = importEntity;
    }

    public static FileImportUtils getInstance(ImportEntity importEntity) {
        return new FileImportUtils(importEntity);
    }

    public XSSFWorkbook createImportTemplate() {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(importEntity.getSheetTitle());
        Map<String, Header> headers = importEntity.getSheetHeaderMap();
        // A merged region needs at least two cells, so the merge spans at least columns 0 to 1;
        // with four headers it spans columns 0 to 3.
        int lastCol = Math.max(headers.size() - 1, 1);
        setCellStringValue(getCell(getRow(sheet, 0), 0), importEntity.getSheetTitle());
        setCellStringValue(getCell(getRow(sheet, 1), 0), importEntity.getSheetNotes());
        // The title and the notes each span the header width in one merged row.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, lastCol));
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, lastCol));
        // One drawing per sheet holds all the notes created below.
        XSSFDrawing drawing = sheet.createDrawingPatriarch();
        Row headerRow = getRow(sheet, 2);
        for (Map.Entry<String, Header> entry : headers.entrySet()) {
            // Map keys must be decimal column indexes such as "0"; any other text throws
            // NumberFormatException. The map's order does not matter, because the column comes
            // from the key.
            int col = Integer.parseInt(entry.getKey());
            Cell cell = getCell(headerRow, col);
            setCellStringValue(cell, entry.getValue().getTitle());
            // The note box is anchored at the header cell and spans three columns and rows 2 to 5,
            // which gives the text room when the note is shown.
            ClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, col, 2, col + 3, 5);
            Comment comment = drawing.createCellComment(anchor);
            comment.setString(new XSSFRichTextString(entry.getValue().getComment()));
            cell.setCellComment(comment);
        }
        return workbook;
    }

    /**
     * 单元格，不存在时新建
     */
    public Cell getCell(Row row, int col) {
        Cell cell = row.getCell(col);
        // Creating the cell on demand lets the setters write into columns the row did not have
        // yet.
        return cell == null ? row.createCell(col) : cell;
    }

    public void setCellStringValue(Cell cell, String value) {
        cell.setCellValue(value);
    }

    /**
     * 工作簿存为临时文件（文件名加 .xlsx），返回下载地址
     */
    public String saveFileAsUrl(XSSFWorkbook workbook, String fileName) {
        // The workbook is serialised to memory first, because the temporary file cache takes an
        // input stream.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            workbook.write(out);
            // ".xlsx" is appended here, so pass the name without an extension.
            return CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(fileName + ".xlsx", new ByteArrayInputStream(out.toByteArray()), 5000);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the same shared instance without an entity.
     */
    public static FileImportUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 行，不存在时新建
     */
    public XSSFRow getRow(XSSFSheet sheet, int index) {
        XSSFRow row = sheet.getRow(index);
        // Applies the same get-or-create rule as getCell, for rows.
        return row == null ? sheet.createRow(index) : row;
    }

    public XSSFCell getCell(XSSFRow row, int index) {
        XSSFCell cell = row.getCell(index);
        return cell == null ? row.createCell(index) : cell;
    }

    /**
     * 单元格显示的文本，去掉首尾空白；空单元格为空串
     */
    public String getCellStringValue(Cell cell) {
        // Trimming makes cells that hold only spaces read as "", the same as missing cells.
        return cell == null ? "" : formatter.formatCellValue(cell).trim();
    }

    public void setCellStringValue(XSSFCell cell, String value) {
        cell.setCellValue(value);
    }
}

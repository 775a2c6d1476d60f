/*
 * Writes a text value into a sheet cell, creating the row and the cell when they are missing.
 */
package kd.epm.eb.common.applyTemplate.helper;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Excel 工具
 */
public class ExcelHelper {

    /**
     * 写单元格文本，行、单元格不存在时创建；style 为空时不改样式
     */
    public static void setCellValue(XSSFSheet sheet, XSSFCellStyle style, int rowIndex, int colIndex, String value) {
        // getRow returns null for rows never created, so a row is made only in that case and
        // existing cells in it are kept.
        XSSFRow row = sheet.getRow(rowIndex) == null ? sheet.createRow(rowIndex) : sheet.getRow(rowIndex);
        XSSFCell cell = row.getCell(colIndex) == null ? row.createCell(colIndex) : row.getCell(colIndex);
        // A null style leaves the cell's current style unchanged.
        if (style != null) {
            cell.setCellStyle(style);
        }
        cell.setCellValue(value);
    }
}

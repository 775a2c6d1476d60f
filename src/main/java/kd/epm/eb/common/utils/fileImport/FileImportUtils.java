package kd.epm.eb.common.utils.fileImport;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 引入文件的行、单元格读写：不存在的行与单元格即时创建，单元格按显示的文本读取
 */
public class FileImportUtils {

    private static final FileImportUtils INSTANCE = new FileImportUtils();

    private final DataFormatter formatter = new DataFormatter();

    public static FileImportUtils getInstance() {
        return INSTANCE;
    }

    public XSSFRow getRow(XSSFSheet sheet, int index) {
        XSSFRow row = sheet.getRow(index);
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
        return cell == null ? "" : formatter.formatCellValue(cell).trim();
    }

    public void setCellStringValue(XSSFCell cell, String value) {
        cell.setCellValue(value);
    }
}

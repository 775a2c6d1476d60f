/*
 * Reads the first sheet of a workbook as a grid of trimmed display strings. readByWorkbook must be
 * called before read, which walks each row from the start row down to the sheet's last row.
 */
package kd.epm.eb.common.utils.excel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 读取：按单元格显示的文本逐行读出第一个工作表
 */
public class BgExcelReader {

    /**
     * Set only by readByWorkbook; read cannot work while this is still null.
     */
    private XSSFWorkbook workbook;

    public static BgExcelReader getInstance() {
        return new BgExcelReader();
    }

    public BgExcelReader readByWorkbook(XSSFWorkbook workbook) {
        this.workbook = workbook;
        return this;
    }

    /**
     * 自 startRow 行起到最后一行，每行取 startCol 至 endCol 列（含）的文本；空单元格为空串，结果各行可增删
     */
    public List<List<String>> read(int startRow, int startCol, int endCol) {
        XSSFSheet sheet = workbook.getSheetAt(0);
        DataFormatter formatter = new DataFormatter();
        List<List<String>> rows = new ArrayList<>(16);
        // getLastRowNum is inclusive, so rows 3 to 10 yield eight lists.
        for (int r = startRow; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            List<String> cells = new ArrayList<>(endCol - startCol + 2);
            for (int c = startCol; c <= endCol; c++) {
                // Missing rows and cells become "", so every inner list has endCol - startCol + 1
                // entries; for example, columns 0 to 2 give three.
                cells.add(row == null || row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)).trim());
            }
            rows.add(cells);
        }
        return rows;
    }
}

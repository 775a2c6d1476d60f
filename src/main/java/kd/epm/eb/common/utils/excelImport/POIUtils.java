/*
 * Builds POI cell styles for import sheets: a text-format style, and a red-font style for cells
 * that carry error text.
 */
package kd.epm.eb.common.utils.excelImport;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * POI 单元格样式
 */
public class POIUtils {

    private static final POIUtils INSTANCE = new POIUtils();

    /**
     * Returns one shared instance; the class holds no state.
     */
    public static POIUtils get() {
        return INSTANCE;
    }

    /**
     * 文本格式（@）的单元格样式，编码等按文本保存
     */
    public CellStyle getTextCellStyle(Workbook workbook) {
        // Each call adds a new style to the workbook, so create it once and reuse it for all cells
        // that need it.
        CellStyle style = workbook.createCellStyle();
        style.setDataFormat(workbook.createDataFormat().getFormat("@"));
        return style;
    }


    /**
     * 单元格文字标红（报错信息），其余样式不变
     */
    public static void setCellStyleOfRed(XSSFCell cell) {
        XSSFCellStyle style = cell.getSheet().getWorkbook().createCellStyle();
        // Copying the current style first keeps the cell's borders, fill and alignment.
        style.cloneStyleFrom(cell.getCellStyle());
        // The font is new, so apart from its colour it has default settings rather than those of
        // the cloned style.
        Font font = cell.getSheet().getWorkbook().createFont();
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        // Wrapping lets long error text show on several lines inside the cell.
        style.setWrapText(true);
        cell.setCellStyle(style);
    }
}

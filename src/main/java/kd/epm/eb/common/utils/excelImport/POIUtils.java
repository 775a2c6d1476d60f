package kd.epm.eb.common.utils.excelImport;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * POI 单元格样式
 */
public class POIUtils {

    private static final POIUtils INSTANCE = new POIUtils();

    public static POIUtils get() {
        return INSTANCE;
    }

    /**
     * 文本格式（@）的单元格样式，编码等按文本保存
     */
    public CellStyle getTextCellStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setDataFormat(workbook.createDataFormat().getFormat("@"));
        return style;
    }
}

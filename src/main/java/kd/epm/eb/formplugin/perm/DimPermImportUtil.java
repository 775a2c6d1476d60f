/*
 * Prepares the POI import workbook for dimension permissions. It gives localized labels for
 * template keys, widens the title row so one group of four columns exists per dimension in a
 * #-joined combination, and renames the first sheet. The single shared instance holds no state.
 */
package kd.epm.eb.formplugin.perm;

import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.resource.ResManager;

/**
 * 维度成员权限引入模板：单元格标签、维度组合的列及页签名
 */
public class DimPermImportUtil {

    private static final DimPermImportUtil INSTANCE = new DimPermImportUtil();

    /** 表头行 */
    private static final int TITLE_ROW = 4;

    /** 一个维度的列：维度编码、维度名称、成员/属性编码、成员/属性名称 */
    private static final int DIM_COLUMNS = 4;

    /**
     * Zero-based column index of the first dimension group, that is, column D.
     */
    private static final int FIRST_DIM_COLUMN = 3;

    public static DimPermImportUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 模板中的标签文字
     */
    public String getLocalName(String key) {
        // An unknown key is returned unchanged; a null key throws NullPointerException from the
        // String switch.
        switch (key) {
            case "user":
                return ResManager.loadKDString("用户", "DimPermImportUtil_0", "epm-eb-formplugin");
            case "userGroup":
                return ResManager.loadKDString("用户组", "DimPermImportUtil_1", "epm-eb-formplugin");
            case "model":
                return ResManager.loadKDString("体系", "DimPermImportUtil_2", "epm-eb-formplugin");
            case "bizModel":
                return ResManager.loadKDString("业务模型", "DimPermImportUtil_3", "epm-eb-formplugin");
            case "dimension":
                return ResManager.loadKDString("授权维度", "DimPermImportUtil_4", "epm-eb-formplugin");
            case "dimensionNumber":
                return ResManager.loadKDString("维度编码", "DimPermImportUtil_5", "epm-eb-formplugin");
            case "membOrPropNumber":
                return ResManager.loadKDString("成员/属性编码", "DimPermImportUtil_6", "epm-eb-formplugin");
            case "include":
                return ResManager.loadKDString("含下级", "DimPermImportUtil_7", "epm-eb-formplugin");
            case "userType":
                return ResManager.loadKDString("用户类型", "DimPermImportUtil_8", "epm-eb-formplugin");
            case "userNumber":
                return ResManager.loadKDString("用户编码", "DimPermImportUtil_9", "epm-eb-formplugin");
            default:
                return key;
        }
    }

    /**
     * 维度组合（# 连接）的成员数据权限模板：每个维度一组四列，权限项各列移到其后
     */
    public void buildDimensionColumn(String dimensions, XSSFSheet sheet) {
        // Example: "A#B#C" gives 3; an empty string still gives 1.
        int size = dimensions.split("#").length;
        XSSFRow title = sheet.getRow(TITLE_ROW);
        // In the unmodified template, the permission columns start right after the first dimension
        // group: 3 + 4 = 7.
        int permColumn = FIRST_DIM_COLUMN + DIM_COLUMNS;
        String[] permTitles = new String[DIM_COLUMNS];
        XSSFCellStyle[] permStyles = new XSSFCellStyle[DIM_COLUMNS];
        // The permission titles and styles are read before copying, because copying dimension
        // groups overwrites columns 7 to 10 when more than one dimension is given.
        for (int i = 0; i < DIM_COLUMNS; i++) {
            XSSFCell cell = title.getCell(permColumn + i);
            permTitles[i] = cell.getStringCellValue();
            permStyles[i] = cell.getCellStyle();
        }
        // Example with three dimensions: groups are copied to columns 7–10 and 11–14, then the
        // permission columns are moved to 15–18. With one dimension, they are copied onto
        // themselves.
        for (int j = 1; j < size; j++) {
            for (int i = 0; i < DIM_COLUMNS; i++) {
                copyTitle(sheet, FIRST_DIM_COLUMN + i, FIRST_DIM_COLUMN + j * DIM_COLUMNS + i, title.getCell(FIRST_DIM_COLUMN + i).getStringCellValue(),
                        title.getCell(FIRST_DIM_COLUMN + i).getCellStyle());
            }
        }
        for (int i = 0; i < DIM_COLUMNS; i++) {
            copyTitle(sheet, permColumn + i, FIRST_DIM_COLUMN + size * DIM_COLUMNS + i, permTitles[i], permStyles[i]);
        }
    }

    /**
     * 页签名：成员数据权限（带授权维度）或维度管理权限
     */
    public void transSheetName(XSSFWorkbook workbook, String formType, String dimensions) {
        String name;
        // Any other formType, including null, gets the dimension-management name.
        if ("member".equals(formType)) {
            name = ResManager.loadKDString("成员数据权限", "DimPermImportUtil_10", "epm-eb-formplugin");
            if (dimensions != null && !dimensions.isEmpty()) {
                // Example: dimensions "A#B" give the suffix "(A+B)".
                name = name + "(" + dimensions.replace("#", "+") + ")";
            }
        } else {
            name = ResManager.loadKDString("维度管理权限", "DimPermImportUtil_11", "epm-eb-formplugin");
        }
        // POI's createSafeSheetName replaces characters not allowed in sheet names and shortens
        // the name to 31 characters; only sheet 0 is renamed.
        workbook.setSheetName(0, WorkbookUtil.createSafeSheetName(name));
    }

    private void copyTitle(XSSFSheet sheet, int fromColumn, int toColumn, String text, XSSFCellStyle style) {
        XSSFRow title = sheet.getRow(TITLE_ROW);
        // Reuses an existing cell, or creates one where the row has none.
        XSSFCell cell = title.getCell(toColumn) == null ? title.createCell(toColumn) : title.getCell(toColumn);
        cell.setCellValue(text);
        cell.setCellStyle(style);
        // The target column takes the source column's width.
        sheet.setColumnWidth(toColumn, sheet.getColumnWidth(fromColumn));
    }
}

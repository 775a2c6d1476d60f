/*
 * Copies each sheet of a source workbook into a streaming (SXSSF) target workbook under the same
 * name. For each sheet it copies default sizes, pictures, merged regions, frozen panes and list
 * validations, then every non-empty row and cell with values, styles, widths, comments and outline
 * groups. New target styles are shared through a caller-supplied map from a source style-and-font
 * hash key to the target style index. That map is only valid while it is used with the same target
 * workbook. The export log is checked for cancellation before each sheet and every 1000 rows or
 * cells; a cancelled sheet is removed and the exception is rethrown.
 */
package kd.epm.eb.formplugin.report.excel.helper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.report.excel.ExportExceptionHelper;
import kd.epm.eb.common.report.excel.exception.KDEpmExportCancelException;
import kd.epm.eb.common.utils.CollectionUtils;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Shape;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFPicture;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFPictureData;

public class POISheetMergeHelper {

    private static final Log log = LogFactory.getLog(POISheetMergeHelper.class);

    /**
     * Copies only the value, not the style. The target must be an SXSSFCell or the cast fails. The
     * cell type is set before the value, except for formulas, whose type comes from setting the
     * formula text. STRING copies the rich text, so formatting runs inside the text are kept.
     * BLANK falls into the empty default branch.
     */
    public static void copyCellValue(Cell cell, Cell fromCell) {
        CellType cellType = fromCell.getCellType();
        SXSSFCell toCell = (SXSSFCell)cell;
        if (cellType != CellType.FORMULA) {
            toCell.setCellType(cellType);
        }
        switch(cellType) {
            case STRING:
                toCell.setCellValue(fromCell.getRichStringCellValue());
                break;
            case NUMERIC:
                toCell.setCellValue(fromCell.getNumericCellValue());
                break;
            case FORMULA:
                copyCtCellFormulaValue(fromCell, toCell);
                break;
            case BOOLEAN:
                toCell.setCellValue(fromCell.getBooleanCellValue());
                break;
            case ERROR:
                toCell.setCellErrorValue(fromCell.getErrorCellValue());
                break;
            case BLANK:
                toCell.setBlank();
            default:
        }
    }

    /**
     * The formula text is copied as is, so relative references are not shifted; this relies on the
     * target cell keeping the source's row and column.
     */
    private static void copyCtCellFormulaValue(Cell fromCell, Cell toCell) {
        String cellFormula = fromCell.getCellFormula();
        updateCtCellFormulaValue(toCell, cellFormula);
    }
    /**
     * A null formula leaves the target untouched. Any exception from removing or setting the
     * formula is swallowed, so one formula that POI rejects does not stop the sheet copy.
     */
    private static void updateCtCellFormulaValue(Cell cell, String shiftedFormula) {
        if (shiftedFormula != null) {
            try {
                cell.removeFormula();
                cell.setCellFormula(shiftedFormula);
            } catch (Exception e) {
            }
        }
    }



    /**
     * The source is assumed to be XSSF and the target SXSSF, because of the casts to XSSFCellStyle
     * and SXSSFSheet. The styleMap is read and extended here for row, column and cell styles
     * alike. workbookType "dynamic" (any case) adds thin borders to newly cloned cell styles.
     */
    public static void mergeWorkBook(Workbook baseWorkBook, Workbook fromWorkBook, String workbookType, Map<String, Short> styleMap, Long exportLogId) {
        Iterator fromWorkBookIterator = fromWorkBook.iterator();
        while (fromWorkBookIterator.hasNext()) {
            Sheet fromSheet = (Sheet) fromWorkBookIterator.next();
            int lastRowNum = fromSheet.getLastRowNum();
            // POI rejects a sheet name that already exists in the target, so the target must not
            // already contain these names.
            SXSSFSheet sheet = (SXSSFSheet) baseWorkBook.createSheet(fromSheet.getSheetName());
            // One drawing per target sheet, shared by the copied pictures and the cell comments
            // below.
            SXSSFDrawing drawingPatriarch = sheet.createDrawingPatriarch();
            try {
                ExportExceptionHelper.getInstance().judgeExportCancel(exportLogId);
                setDefaultSheetStyle(sheet, fromSheet);
                copySheetPicture(baseWorkBook, sheet, fromSheet, drawingPatriarch);
                copyMergedRegions(sheet, fromSheet);
                copyPaneInformation(sheet, fromSheet);
                copyDataValid(sheet, fromSheet);
                // Maps each outline level to the row or column indexes seen at that level, in
                // first-seen order without duplicates. Both maps are set to null once their groups
                // have been applied after row 98.
                Map<Integer, Set<Integer>> colGroupLevelMap = new HashMap<>(16);
                Map<Integer, Set<Integer>> rowGroupLevelMap = new HashMap<>(16);
                int i = 0;
                Iterator rowIterator = fromSheet.iterator();
                while (rowIterator.hasNext()) {
                    // Checks cancellation on the first row and then on every 1000th row; for
                    // example, with i at 0, 1000 or 2000 it checks, and for 1 to 999 it skips.
                    if (i++ % 1000 == 0)
                        ExportExceptionHelper.getInstance().judgeExportCancel(exportLogId);
                    Row fromRow = (Row) rowIterator.next();
                    // getLastCellNum is -1 for a row without cells, so empty rows are skipped
                    // entirely, including their height, style and outline level.
                    if (fromRow == null || fromRow.getLastCellNum() < 1) {
                        continue;
                    }
                    int rowIndex = fromRow.getRowNum();
                    // Rows are written at their source index. The source iterator yields rows in
                    // ascending order, which the streaming sheet needs once rows have been
                    // flushed.
                    Row row = sheet.createRow(rowIndex);
                    CellStyle fromRowStyle = fromRow.getRowStyle();
                    if (fromRowStyle != null) {
                        int fromHashCode = fromRowStyle.hashCode();
                        XSSFFont fromFont = ((XSSFCellStyle) fromRowStyle).getFont();
                        int fromFontHashCode = fromFont.hashCode();
                        // Key example: a style hash of 12345 and a font hash of 678 give
                        // "12345#678". A hit reuses the target style at the stored index instead
                        // of creating another one.
                        Short index = styleMap.get(fromHashCode + "#" + fromFontHashCode);
                        if (index == null) {
                            CellStyle rowStyle = baseWorkBook.createCellStyle();
                            rowStyle.cloneStyleFrom(fromRowStyle);
                            row.setRowStyle(rowStyle);
                            styleMap.put(fromHashCode + "#" + fromFontHashCode, rowStyle.getIndex());
                        } else {
                            CellStyle cellStyleAt = baseWorkBook.getCellStyleAt(index);
                            row.setRowStyle(cellStyleAt);
                        }
                    }
                    short height = fromRow.getHeight();
                    row.setHeight(height);
                    int outlineLevel = fromRow.getOutlineLevel();
                    if (outlineLevel > 0) {
                        // The null check matters because the map may already have been consumed
                        // and nulled by the grouping step after row 98. Levels on later rows are
                        // then no longer recorded.
                        if (null != rowGroupLevelMap) {
                            Set<Integer> rowIndexes = rowGroupLevelMap.computeIfAbsent(outlineLevel, k -> new LinkedHashSet<>(16));
                            rowIndexes.add(rowIndex);
                        }
                    }
                    Iterator cellIterator = fromRow.iterator();
                    int j = 0;
                    while (cellIterator.hasNext()) {
                        if (j++ % 1000 == 0)
                            ExportExceptionHelper.getInstance().judgeExportCancel(exportLogId);
                        Cell fromCell = (Cell) cellIterator.next();
                        if (fromCell == null) {
                            continue;
                        }
                        int colIndex = fromCell.getColumnIndex();
                        //columeStyle
                        CellStyle fromColumnStyle = fromSheet.getColumnStyle(colIndex);
                        if (fromColumnStyle != null) {
                            Integer fromHashCode = fromColumnStyle.hashCode();
                            XSSFFont fromFont = ((XSSFCellStyle) fromColumnStyle).getFont();
                            int fromFontHashCode = fromFont.hashCode();
                            Short index = styleMap.get(fromHashCode + "#" + fromFontHashCode);
                            if (index == null) {
                                CellStyle cellStyle = baseWorkBook.createCellStyle();
                                cellStyle.cloneStyleFrom(fromColumnStyle);
                                sheet.setDefaultColumnStyle(colIndex, cellStyle);
                                styleMap.put(fromHashCode + "#" + fromFontHashCode, cellStyle.getIndex());
                            } else {
                                CellStyle cellStyleAt = baseWorkBook.getCellStyleAt(index);
                                sheet.setDefaultColumnStyle(colIndex, cellStyleAt);
                            }
                        }
                        Cell cell = row.createCell(colIndex);
                        copyCellValue(cell, fromCell);
                        CellStyle fromCellStyle = fromCell.getCellStyle();

                        if (fromCellStyle != null) {
                            int fromHashCode = fromCellStyle.hashCode();
                            XSSFFont fromFont = ((XSSFCellStyle) fromCellStyle).getFont();
                            int fromFontHashCode = fromFont.hashCode();
                            Short index = styleMap.get(fromHashCode + "#" + fromFontHashCode);
                            if (index == null) {
                                CellStyle cellStyle = baseWorkBook.createCellStyle();
                                cellStyle.cloneStyleFrom(fromCellStyle);
                                // Borders are added only when the style is first cloned; later
                                // cache hits reuse that bordered style.
                                if ("dynamic".equalsIgnoreCase(workbookType)) {
                                    cellStyle.setBorderRight(BorderStyle.THIN);
                                    cellStyle.setBorderLeft(BorderStyle.THIN);
                                    cellStyle.setBorderTop(BorderStyle.THIN);
                                    cellStyle.setBorderBottom(BorderStyle.THIN);
                                }
                                cell.setCellStyle(cellStyle);
                                styleMap.put(fromHashCode + "#" + fromFontHashCode, cellStyle.getIndex());
                            } else {
                                CellStyle cellStyleAt = baseWorkBook.getCellStyleAt(index);
                                cell.setCellStyle(cellStyleAt);
                            }
                        }
                        // The width is copied for every visited cell, so only columns that hold at
                        // least one cell get the source width.
                        sheet.setColumnWidth(colIndex, fromSheet.getColumnWidth(colIndex));

                        Comment fromCellComment = fromCell.getCellComment();
                        if (fromCellComment != null) {
                            // A new XSSF anchor is built with the source offsets and corner cells,
                            // because the comment must belong to the target drawing.
                            ClientAnchor clientAnchor = fromCellComment.getClientAnchor();
                            XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor();
                            xssfClientAnchor.setDx1(clientAnchor.getDx1());
                            xssfClientAnchor.setDx2(clientAnchor.getDx2());
                            xssfClientAnchor.setDy1(clientAnchor.getDy1());
                            xssfClientAnchor.setDy2(clientAnchor.getDy2());
                            xssfClientAnchor.setCol1(clientAnchor.getCol1());
                            xssfClientAnchor.setCol2(clientAnchor.getCol2());
                            xssfClientAnchor.setRow1(clientAnchor.getRow1());
                            xssfClientAnchor.setRow2(clientAnchor.getRow2());
                            RichTextString text = fromCellComment.getString();
                            Comment cellComment = drawingPatriarch.createCellComment(xssfClientAnchor);
                            cellComment.setString(text);
                            cell.setCellComment(cellComment);
                        }
                        // Column levels are gathered cell by cell; the set ignores repeats of the
                        // same column.
                        int columnOutlineLevel = fromSheet.getColumnOutlineLevel(colIndex);
                        if (columnOutlineLevel > 0) {
                            if (null != colGroupLevelMap) {
                                //按大纲级别收集列序号，每个级别的列放在同一个集合里
                                Set<Integer> colIndexes = colGroupLevelMap.computeIfAbsent(columnOutlineLevel, k -> new LinkedHashSet<>(16));
                                colIndexes.add(colIndex);
                            }
                        }
                    }
                    // When the first row beyond index 98 arrives, the groups collected so far are
                    // applied and collapsed, before that row is flushed below. The maps are then
                    // nulled, so this happens only once and the end-of-sheet block skips them.
                    if (rowIndex > 98) {
                        if (colGroupLevelMap != null && colGroupLevelMap.size() > 0) {
                            for (Map.Entry<Integer, Set<Integer>> entry : colGroupLevelMap.entrySet()) {
                                // Each level gets the runs of indexes at that level or deeper, so
                                // groups nest. Example: level 1 columns {3,4} and level 2 columns
                                // {5,6} give [3,6] for level 1 and [5,6] for level 2.
                                for (int[] range : groupRanges(colGroupLevelMap, entry.getKey())) {
                                    sheet.groupColumn(range[0], range[1]);
                                    sheet.setColumnGroupCollapsed(range[0], true);
                                }
                            }
                            colGroupLevelMap = null;
                        }
                        if (rowGroupLevelMap != null && rowGroupLevelMap.size() > 0) {
                            for (Map.Entry<Integer, Set<Integer>> entry : rowGroupLevelMap.entrySet()) {
                                for (int[] range : groupRanges(rowGroupLevelMap, entry.getKey())) {
                                    sheet.groupRow(range[0], range[1]);
                                    sheet.setRowGroupCollapsed(range[0], true);
                                }
                            }
                            rowGroupLevelMap = null;
                        }
                    }
                    // flushRows writes every row held in memory to the streaming temp file, and
                    // flushed rows can no longer be changed. Example: with lastRowNum 50 the bound
                    // is 50 and is never exceeded, so nothing is flushed here. With lastRowNum 500
                    // every copied row from index 99 on triggers a flush.
                    if (rowIndex > Math.min(lastRowNum, 98)) {
                        try {
                            sheet.flushRows();
                        } catch (IOException e) {
                            // Wrapped as unchecked so it passes the cancel-only catch below and
                            // leaves the partially built sheet in place.
                            throw new UncheckedIOException(e);
                        }
                    }
                }
                // Reached with non-null maps only when the sheet never went past row 98; otherwise
                // the groups were already applied inside the loop.
                if (colGroupLevelMap != null && colGroupLevelMap.size() > 0) {
                    for (Map.Entry<Integer, Set<Integer>> entry : colGroupLevelMap.entrySet()) {
                        for (int[] range : groupRanges(colGroupLevelMap, entry.getKey())) {
                            sheet.groupColumn(range[0], range[1]);
                            sheet.setColumnGroupCollapsed(range[0], true);
                        }
                    }
                }
                if (rowGroupLevelMap != null && rowGroupLevelMap.size() > 0) {
                    for (Map.Entry<Integer, Set<Integer>> entry : rowGroupLevelMap.entrySet()) {
                        for (int[] range : groupRanges(rowGroupLevelMap, entry.getKey())) {
                            sheet.groupRow(range[0], range[1]);
                            sheet.setRowGroupCollapsed(range[0], true);
                        }
                    }
                }
            } catch (KDEpmExportCancelException e) {
                // Only the sheet being copied is removed; sheets finished earlier in this call
                // remain in the target. Rethrowing stops the remaining sheets.
                log.error(e);
                int sheetIndex = baseWorkBook.getSheetIndex(fromSheet.getSheetName());
                baseWorkBook.removeSheetAt(sheetIndex);
                throw e;
            }
        }
    }

    /**
     * 大纲级别不低于 level 的行（列）序号，按连续段给出各组的 [起, 止]；级别相同而不相连的组不并成一组
     */
    private static List<int[]> groupRanges(Map<Integer, Set<Integer>> groupLevelMap, int level) {
        // The TreeSet merges the indexes of this level and all deeper levels, sorted and without
        // duplicates.
        Set<Integer> indexes = new TreeSet<>();
        groupLevelMap.forEach((key, value) -> {
            if (key >= level) {
                indexes.addAll(value);
            }
        });
        List<int[]> ranges = new ArrayList<>(4);
        for (Integer index : indexes) {
            // A new run starts whenever the index is not exactly one past the current run's end.
            // Example: {3,4,5,8} yields [3,5] and [8,8].
            if (ranges.isEmpty() || ranges.get(ranges.size() - 1)[1] + 1 != index) {
                ranges.add(new int[]{index, index});
            } else {
                ranges.get(ranges.size() - 1)[1] = index;
            }
        }
        return ranges;
    }

    private static void copyDataValid(SXSSFSheet sheet, Sheet fromSheet) {
        // Validations are added before any rows exist in the target sheet; only their constraint
        // values and regions are used.
        List<? extends DataValidation> dataValidations = fromSheet.getDataValidations();
        if (CollectionUtils.isNotEmpty(dataValidations)) {
            DataValidationHelper dataValidationHelper = sheet.getDataValidationHelper();
            for (DataValidation dataValidation : dataValidations) {
                DataValidationConstraint validationConstraint = dataValidation.getValidationConstraint();
                //可能是公式，暂时只处理下拉列表
                String[] explicitListValues = validationConstraint.getExplicitListValues();
                if (explicitListValues == null || explicitListValues.length == 0) {
                    continue;
                }
                // The region list is copied, not shared, and other settings of the source
                // validation are not carried over.
                DataValidationConstraint explicitListConstraint = dataValidationHelper.createExplicitListConstraint(explicitListValues);
                DataValidation validation = dataValidationHelper.createValidation(
                        explicitListConstraint,
                        dataValidation.getRegions().copy()
                );
                sheet.addValidationData(validation);
            }
        }
    }


    /**
     * 复制图片
     *
     * @param baseWorkBook
     * @param sheet
     * @param fromSheet
     * @param drawingPatriarch
     */
    private static void copySheetPicture(Workbook baseWorkBook, SXSSFSheet sheet, Sheet fromSheet, SXSSFDrawing drawingPatriarch) {
        // Only XSSFPicture shapes are copied; any other shape in the source drawing is skipped.
        Drawing<?> origDrawing = fromSheet.getDrawingPatriarch();
        if (origDrawing != null) {
            for (Shape shape : origDrawing) {
                // The source anchor object itself is passed to the target drawing, so the picture
                // keeps the same cell position.
                ClientAnchor anchor = (ClientAnchor) shape.getAnchor();
                if (shape instanceof XSSFPicture) {
                    XSSFPicture xssfPicture = (XSSFPicture) shape;
                    XSSFPictureData pictureData = xssfPicture.getPictureData();
                    int pictureType = xssfPicture.getPictureData().getPictureType();
                    // The image bytes are added to the target for every picture, so an image used
                    // twice in the source is stored twice.
                    int pictureIndex = baseWorkBook.addPicture(pictureData.getData(), pictureType);
                    SXSSFPicture picture = drawingPatriarch.createPicture(anchor, pictureIndex);
                    picture.setNoFill(xssfPicture.isNoFill());
                }
            }
        }
    }


    /**
     * Copies the sheet-wide default column width and row height. The height is set in twips and
     * then in points; the points call runs last and decides the value.
     */
    private static void setDefaultSheetStyle(SXSSFSheet sheet, Sheet fromSheet) {
        int defaultColumnWidth = fromSheet.getDefaultColumnWidth();
        short defaultRowHeight = fromSheet.getDefaultRowHeight();
        float defaultRowHeightInPoints = fromSheet.getDefaultRowHeightInPoints();
        sheet.setDefaultColumnWidth(defaultColumnWidth);
        sheet.setDefaultRowHeight(defaultRowHeight);
        sheet.setDefaultRowHeightInPoints(defaultRowHeightInPoints);
    }

    /**
     * 复制合并单元格
     *
     * @param sheet
     * @param fromSheet
     */
    private static void copyMergedRegions(SXSSFSheet sheet, Sheet fromSheet) {
        // Each region is added on its own, and a failure for one region, such as an overlap, is
        // swallowed so the rest are still copied.
        List<CellRangeAddress> mergedRegions = fromSheet.getMergedRegions();
        for (CellRangeAddress mergedRegion : mergedRegions) {
            try {
                sheet.addMergedRegion(mergedRegion);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Only frozen panes are recreated; split panes and sheets without pane information are left as
     * they are.
     */
    private static void copyPaneInformation(SXSSFSheet sheet, Sheet fromSheet) {

        PaneInformation paneInformation = fromSheet.getPaneInformation();
        if (paneInformation != null) {

            boolean freezePane = paneInformation.isFreezePane();
            if (freezePane) {
                short horizontalSplitPosition = paneInformation.getHorizontalSplitPosition();
                short verticalSplitPosition = paneInformation.getVerticalSplitPosition();
                short horizontalSplitTopRow = paneInformation.getHorizontalSplitTopRow();
                short verticalSplitLeftColumn = paneInformation.getVerticalSplitLeftColumn();
                // createFreezePane takes column split, row split, left column, top row. Example: a
                // source frozen at two rows and one column becomes createFreezePane(1, 2,
                // leftColumn, topRow).
                sheet.createFreezePane(verticalSplitPosition, horizontalSplitPosition, verticalSplitLeftColumn, horizontalSplitTopRow);
            }
        }

    }
}

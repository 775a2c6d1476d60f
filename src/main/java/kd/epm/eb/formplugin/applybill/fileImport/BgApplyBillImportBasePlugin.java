/*
 * Base for Excel import dialogs: the upload listener stores the file URL in the page cache, and
 * the confirm click opens that temp file and hands the stream to the subclass's importFileData.
 * Subclasses read the workbook with getWorkBook, test rows with isRowEmpty and getCellValue, and
 * pass bad rows to recordErrorInfo, which collects them in errorBook. downLoadFailFile then writes
 * errorBook out as a download.
 */
package kd.epm.eb.formplugin.applybill.fileImport;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.epm.eb.business.utils.ImportAndExportUtil;
import kd.epm.eb.common.Pair;
import kd.epm.eb.formplugin.AbstractFormPlugin;

/**
 * Excel 引入对话框基类：上传文件（attachmentpanel）、下载模板（btn_download）、引入（btnok）；
 * 引入方式 importtype 为 1 时追加并更新；出错的行连同原因记入 errorBook 供下载
 */
public abstract class BgApplyBillImportBasePlugin extends AbstractFormPlugin implements UploadListener {

    private static final String FILE_URL = "importFileUrl";

    /**
     * Replaced with a fresh workbook on every confirm click, so errors from an earlier import
     * never reach a later error file.
     */
    protected XSSFWorkbook errorBook = new XSSFWorkbook();

    protected abstract boolean showAddBtn();

    protected abstract void downLoadTemplate();

    /**
     * 标题行的起止行号
     */
    protected abstract Pair<Integer, Integer> getTitleRow();

    protected abstract void importFileData(InputStream inputStream);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_download", "btnok");
        AttachmentPanel panel = getControl("attachmentpanel");
        panel.addUploadListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().setVisible(showAddBtn(), "importtype");
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Only the last URL of an upload batch is kept, and a new upload replaces the earlier one;
        // the cached URL stays after an import, so confirming again re-reads the same file.
        getPageCache().put(FILE_URL, String.valueOf(((Map<?, ?>) urls[urls.length - 1]).get("url")));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("btn_download".equals(key)) {
            downLoadTemplate();
        } else if ("btnok".equals(key)) {
            String url = getPageCache().get(FILE_URL);
            if (url == null) {
                getView().showTipNotification(ResManager.loadKDString("请先上传文件。", "BgApplyBillImportBasePlugin_0", "epm-eb-formplugin"));
                return;
            }
            errorBook = new XSSFWorkbook();
            importFileData(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
        }
    }

    protected XSSFWorkbook getWorkBook(InputStream inputStream) {
        try {
            return new XSSFWorkbook(inputStream);
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("读取文件失败，请检查文件格式。", "BgApplyBillImportBasePlugin_1", "epm-eb-formplugin"));
        }
    }

    protected boolean isAddAndUpdate() {
        // A missing value becomes the text "null", so only an explicit 1 selects add-and-update.
        return "1".equals(String.valueOf(getModel().getValue("importtype")));
    }

    protected boolean isRowEmpty(XSSFRow row) {
        if (row == null) {
            return true;
        }
        // POI's getLastCellNum is -1 for a row with no cells, so the loop is skipped and the row
        // counts as empty; otherwise one cell with non-blank text makes it non-empty.
        for (int i = 0; i < row.getLastCellNum(); i++) {
            if (!getCellValue(row.getCell(i), i).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 单元格文本，空单元格为空串
     */
    protected String getCellValue(XSSFCell cell, int col) {
        // Uses POI's DataFormatter, so numbers and dates come back as their displayed text rather
        // than raw values.
        return cell == null ? "" : new DataFormatter().formatCellValue(cell);
    }

    /**
     * 把出错行连同原因（末列）记入错误工作簿的同名页，页首复制标题行
     */
    protected void recordErrorInfo(XSSFSheet sheet, XSSFRow row, String msg) {
        // The first error from a sheet creates a same-named sheet and copies title rows p1 to p2
        // inclusive, e.g. (0, 1) copies two rows; later errors only append.
        XSSFSheet errorSheet = errorBook.getSheet(sheet.getSheetName());
        if (errorSheet == null) {
            errorSheet = errorBook.createSheet(sheet.getSheetName());
            Pair<Integer, Integer> title = getTitleRow();
            for (int i = title.p1; i <= title.p2; i++) {
                copyRow(sheet.getRow(i), errorSheet, null);
            }
        }
        copyRow(row, errorSheet, msg);
    }

    private void copyRow(XSSFRow row, XSSFSheet target, String msg) {
        // Appends at the physical row count, which is the next free index because rows here are
        // written one after another from 0.
        XSSFRow copy = target.createRow(target.getPhysicalNumberOfRows());
        int cells = row == null ? 0 : row.getLastCellNum();
        for (int i = 0; i < cells; i++) {
            copy.createCell(i).setCellValue(getCellValue(row.getCell(i), i));
        }
        if (msg != null) {
            // The message goes just after the last copied cell: a row with cells A to C has
            // getLastCellNum 3, so it lands in column D; a null row gives 0 and a cell-less row
            // -1, both ending in column A.
            copy.createCell(Math.max(cells, 0)).setCellValue(msg);
        }
    }

    /**
     * 提供错误工作簿下载；showTip 时提示引入失败
     */
    protected void downLoadFailFile(String fileName, boolean showTip) {
        try {
            // An IO failure becomes a business exception, and the tip below is then not shown.
            String url = ImportAndExportUtil.writeFile(errorBook, fileName);
            getView().getService(IClientViewProxy.class).addAction("download", url);
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("下载错误详情失败。", "BgApplyBillImportBasePlugin_2", "epm-eb-formplugin"));
        }
        if (showTip) {
            getView().showTipNotification(ResManager.loadKDString("引入失败，请下载错误详情查看原因。", "BgApplyBillImportBasePlugin_3", "epm-eb-formplugin"));
        }
    }
}

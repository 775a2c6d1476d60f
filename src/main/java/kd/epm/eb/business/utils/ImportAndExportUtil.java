/*
 * Builds and publishes Excel files. exportEntryData turns a form's entry grid into an XSSF
 * workbook, writeFile writes any workbook into the temporary file cache and returns its URL, and
 * that URL is pushed to the client as a download action. addTempFileCheck separately records a
 * temp file URL with its form, app and timeout in eb_tempfilecheck. cellText turns each cell value
 * into text.
 */
package kd.epm.eb.business.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import java.util.Date;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 引入引出工具
 */
public class ImportAndExportUtil {

    /**
     * 把工作簿写成临时文件（文件名加 .xlsx），返回下载地址
     */
    public static String writeFile(XSSFWorkbook workbook, String fileName) throws IOException {
        // The whole workbook is buffered in memory and then copied into the stream given to the
        // cache.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        // The file name gets .xlsx appended, so "plan" is stored as "plan.xlsx".
        return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(fileName + ".xlsx", new ByteArrayInputStream(out.toByteArray()), 5000);
    }


    /**
     * 登记临时文件，到期（timeout 秒）后由清理任务删除
     */
    public static void addTempFileCheck(String url, String formId, String appNum, int timeout) {
        // Each call saves a new record, so calling twice for one URL stores two records.
        DynamicObject check = BusinessDataServiceHelper.newDynamicObject("eb_tempfilecheck");
        check.set("url", url);
        check.set("formid", formId);
        check.set("appnum", appNum);
        check.set("timeout", timeout);
        // Stamped with the current time at save.
        check.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{check});
    }

    /**
     * 把界面分录的数据引出为 Excel 并下载：首行为列的字段标识，基础资料取名称，多选基础资料的名称以逗号连接
     */
    public static void exportEntryData(String fileName, String entryKey, IFormView view) {
        // Rows come from the model, but columns come from the grid control, so only fields the
        // grid shows are exported.
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        List<String> fields = new ArrayList<>(16);
        for (FieldEdit edit : ((EntryGrid) view.getControl(entryKey)).getFieldEdits()) {
            // The seq column is skipped, so the first exported column is the first real field.
            if (!"seq".equals(edit.getFieldKey())) {
                fields.add(edit.getFieldKey());
            }
        }
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(fileName);
        // Header cells hold field keys, not captions.
        Row header = sheet.createRow(0);
        for (int i = 0; i < fields.size(); i++) {
            header.createCell(i).setCellValue(fields.get(i));
        }
        for (int r = 0; r < rows.size(); r++) {
            // Row 0 holds the header, so entry row r is written to sheet row r+1.
            Row row = sheet.createRow(r + 1);
            for (int i = 0; i < fields.size(); i++) {
                row.createCell(i).setCellValue(cellText(rows.get(r).get(fields.get(i))));
            }
        }
        try {
            String url = writeFile(workbook, fileName);
            view.getService(IClientViewProxy.class).addAction("download", url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Multi-select base data arrives as a collection whose rows hold the referenced object under
     * fbasedataid. Each one is converted recursively and joined with commas, so names A and B give
     * "A,B". Single base data gives its name, null gives an empty string, and any other value uses
     * toString.
     */
    private static String cellText(Object value) {
        if (value instanceof DynamicObjectCollection) {
            StringJoiner names = new StringJoiner(",");
            ((DynamicObjectCollection) value).forEach(row -> names.add(cellText(row.get("fbasedataid"))));
            return names.toString();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        return value == null ? "" : value.toString();
    }
}

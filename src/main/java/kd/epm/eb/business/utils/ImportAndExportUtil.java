package kd.epm.eb.business.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import java.util.Date;
import kd.bos.dataentity.entity.DynamicObject;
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(fileName + ".xlsx", new ByteArrayInputStream(out.toByteArray()), 5000);
    }


    /**
     * 登记临时文件，到期（timeout 秒）后由清理任务删除
     */
    public static void addTempFileCheck(String url, String formId, String appNum, int timeout) {
        DynamicObject check = BusinessDataServiceHelper.newDynamicObject("eb_tempfilecheck");
        check.set("url", url);
        check.set("formid", formId);
        check.set("appnum", appNum);
        check.set("timeout", timeout);
        check.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{check});
    }
}

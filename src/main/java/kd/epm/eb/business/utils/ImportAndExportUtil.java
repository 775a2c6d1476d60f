package kd.epm.eb.business.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;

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
}

package kd.epm.eb.formplugin.excel;

import kd.bos.db.DB;

/**
 * Excel 端接口的公共方法
 */
public class ExcelApiCommon {

    /**
     * Excel 端虚拟页面的页面 id：表单标识加新 id
     */
    public static String getPageCacheId(String formId) {
        return formId + "_excel_" + DB.genGlobalLongId();
    }
}

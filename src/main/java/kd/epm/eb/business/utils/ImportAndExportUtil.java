package kd.epm.eb.business.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 引入引出工具
 */
public class ImportAndExportUtil {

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

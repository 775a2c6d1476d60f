/*
 * Static helpers for model transport: code normalization and prefixed info logging.
 */
package kd.epm.eb.formplugin.dataModelTrans.util;

import java.util.Locale;

import kd.bos.logging.Log;
import kd.epm.eb.formplugin.dataModelTrans.constant.DataModelConstant;

/**
 * 体系引入引出的工具方法
 */
public class DataModelUtil {

    /**
     * 编码按大写比对：体系内的编码不区分大小写
     */
    public static String getUpperOrLowerFieldValue(String formId, String number) {
        // Upper-cases with the server's default locale; null stays null.
        return number == null ? null : number.toUpperCase(Locale.getDefault());
    }

    public static void doLog(String msg, Log log) {
        log.info(DataModelConstant.CON_LOG_REFIX + msg);
    }
}

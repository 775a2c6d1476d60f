/*
 * Writes one application operation log entry for the current user.
 */
package kd.epm.eb.common.utils;

import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 操作日志工具类
 */
public class OperationLogUtil {

    public static void log(String appId, String entityNumber, String opName, String opDesc) {
        AppLogInfo logInfo = new AppLogInfo();
        // The user id comes from the request context, so this must run on a thread that has one.
        logInfo.setUserID(UserUtils.getUserId());
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(entityNumber);
        logInfo.setOpName(opName);
        logInfo.setOpDescription(opDesc);
        LogServiceHelper.addLog(logInfo);
    }
}

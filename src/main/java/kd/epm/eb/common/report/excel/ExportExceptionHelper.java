/*
 * Lets a running export find out that the user cancelled it by reading a flag from the shared
 * cache. It is a stateless singleton, so one instance serves every caller.
 */
package kd.epm.eb.common.report.excel;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.report.excel.exception.KDEpmExportCancelException;

/**
 * 引出异常：用户取消引出时，取消标记记在分布式缓存 epm 区，键为 epm-eb-reportexport-cancel#引出日志id
 */
public class ExportExceptionHelper {

    public static final String CANCEL_KEY_PREFIX = "epm-eb-reportexport-cancel#";

    private static final ExportExceptionHelper INSTANCE = new ExportExceptionHelper();

    public static ExportExceptionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 该次引出已被取消时抛出 KDEpmExportCancelException
     */
    public void judgeExportCancel(Long exportLogId) {
        // Without a log id, no check is made.
        if (exportLogId == null) {
            return;
        }
        Object flag = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").get(CANCEL_KEY_PREFIX + exportLogId);
        // Any value stored under the key counts as a cancel, whatever it holds.
        if (flag != null) {
            throw new KDEpmExportCancelException(ResManager.loadKDString("引出已取消。", "ExportExceptionHelper_0", "epm-eb-formplugin"));
        }
    }
}

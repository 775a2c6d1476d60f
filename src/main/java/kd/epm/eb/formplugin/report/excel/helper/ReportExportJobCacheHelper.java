/*
 * Keeps a per-user, per-model list of running report export jobs in the distributed "epm" cache,
 * stored as a JSON string. The key comes from getReportExportJobInfoCacheKey. The cache method
 * appends one entry per job: a single-key map from the export log id (as a string) to the hash
 * codes of that job's data requests. The remove method drops the entries for one log id. Both read
 * the current list and write the whole list back.
 */
package kd.epm.eb.formplugin.report.excel.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.report.excel.entity.request.ReportExportDataRequest;
import kd.epm.eb.spread.report.excel.entity.request.ReportExportTaskRequest;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 保存任务基本信息
 */
public class ReportExportJobCacheHelper {

    /**
     * Builds the key from the current request user's id and the model id; for example, user 100
     * and model 5 give "epm-eb-reportexport-100#5".
     */
    public static String getReportExportJobInfoCacheKey(Long modelId) {
        return "epm-eb-reportexport-" + RequestContext.get().getCurrUserId() + "#" + modelId;
    }

    public static String getReportExportJobInfoCacheKey(Long modelId,Long exportLogCreatorId) {
        // An empty creator id falls back to the current user, so the key matches the one written
        // for that user.
        if(IDUtils.isEmptyLong(exportLogCreatorId)){
            return getReportExportJobInfoCacheKey(modelId);
        }
        return "epm-eb-reportexport-" + exportLogCreatorId + "#" + modelId;
    }

    /**
     * 将导出数据请求转换为hashCode集合
     *
     * @param reportExportDataRequests
     * @return
     */
    public static Set<Integer> convertToHashCodeSet(List<ReportExportDataRequest> reportExportDataRequests) {
        // Requests with equal hash codes collapse into one element, and the order of the requests
        // is not kept.
        Set<Integer> result = new HashSet<>(16);
        for (ReportExportDataRequest reportExportDataRequest : reportExportDataRequests) {
            result.add(reportExportDataRequest.hashCode());
        }
        return result;
    }

    /**
     * 清理缓存
     *
     * @param cacheKey
     */
    public static void clear(String cacheKey) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").remove(cacheKey);
    }

    /**
     * 清理缓存
     *
     * @param cacheKey
     */
    public static void remove(String cacheKey, ReportExportTaskRequest reportExportTaskRequest) {
        // Leaves the cache untouched when there is no request or it has no data requests, even
        // though the log id alone would find the entry.
        if (reportExportTaskRequest == null || CollectionUtils.isEmpty(reportExportTaskRequest.getExportDataRequests())) {
            return;
        }
        String id = reportExportTaskRequest.getExportLogId() + "";
        List<Map<String, List<Integer>>> jobInfoHashCodeList = getJobInfoHashCodeList(cacheKey);
        if (CollectionUtils.isNotEmpty(jobInfoHashCodeList)) {
            // Each entry is keyed only by a log id, so every entry for this job is dropped.
            jobInfoHashCodeList.removeIf(info -> {
                return info.get(id) != null;
            });
        }
        // The list is written back even when nothing was removed, so an empty result is stored as
        // an empty JSON array instead of the key being deleted.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").put(cacheKey, SerializationUtils.toJsonString(jobInfoHashCodeList));
    }

    /**
     * 只缓存计算任务的实体hashCode
     *
     * @param cacheKey
     * @param reportExportTaskRequest
     */
    public static void cache(String cacheKey, ReportExportTaskRequest reportExportTaskRequest) {
        Map<String, Set<Integer>> cacheInfo = new HashMap<>(16);
        String exportReportJobInfoListStr = (String) CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").get(cacheKey);
        List<ReportExportDataRequest> reportExportDataRequests = reportExportTaskRequest.getExportDataRequests();
        Set<Integer> result = ReportExportJobCacheHelper.convertToHashCodeSet(reportExportDataRequests);
        List<Map<String, Set<Integer>>> cacheList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(exportReportJobInfoListStr)) {
            cacheList = SerializationUtils.fromJsonString(exportReportJobInfoListStr, List.class);
        }
        // The log id is turned into a string by concatenation, the same way remove looks it up; a
        // null id becomes "null".
        cacheInfo.put(reportExportTaskRequest.getExportLogId() + "", result);
        cacheList.add(cacheInfo);
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").put(cacheKey, SerializationUtils.toJsonString(cacheList));
    }


    public static List<Map<String, List<Integer>>> getJobInfoHashCodeList(String cacheKey) {
        String exportReportJobInfoListStr = (String) CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm").get(cacheKey);
        if (StringUtils.isEmpty(exportReportJobInfoListStr)) {
            // A missing or empty cache value reads as an empty list, so callers need no null
            // check.
            return new ArrayList<>(16);
        }
        return SerializationUtils.fromJsonStringToList(exportReportJobInfoListStr, Map.class);
    }
}

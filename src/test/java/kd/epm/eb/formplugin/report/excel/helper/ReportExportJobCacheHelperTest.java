/*
 * Checks the cache helper that tracks running report-export tasks under a key made of the creator
 * and the model. Tasks are added and removed by their request. Each task is listed as a map from
 * its log id, as a string, to a list of integers; requests with equal data give equal lists. The
 * tests also cover clearing a key.
 */
package kd.epm.eb.formplugin.report.excel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.spread.report.excel.entity.request.ReportExportDataRequest;
import kd.epm.eb.spread.report.excel.entity.request.ReportExportTaskRequest;

public class ReportExportJobCacheHelperTest extends PluginTestCase {

    /**
     * Builds a task with one data request, with id 1 and an Entity member, so tasks differ only in
     * log id and entity.
     */
    private static ReportExportTaskRequest task(long logId, String entity) {
        return new ReportExportTaskRequest(logId, Arrays.asList(
            new ReportExportDataRequest(1L, Collections.singletonMap("Entity", entity))));
    }

    @Test
    public void keyIsPerCreatorAndModel() {
        // Sets the current user to 1, which the key uses when no creator is passed.
        run("user 1");
        assertEquals("epm-eb-reportexport-1#10", ReportExportJobCacheHelper.getReportExportJobInfoCacheKey(10L));
        assertEquals("epm-eb-reportexport-7#10", ReportExportJobCacheHelper.getReportExportJobInfoCacheKey(10L, 7L));
        // A creator id of 0 falls back to the current user, which gives the same key as the
        // one-argument form.
        assertEquals("epm-eb-reportexport-1#10", ReportExportJobCacheHelper.getReportExportJobInfoCacheKey(10L, 0L));
    }

    @Test
    public void registersListsAndRemovesRunningTasks() {
        String key = "epm-eb-reportexport-1#10";
        ReportExportJobCacheHelper.cache(key, task(501L, "E1"));
        ReportExportJobCacheHelper.cache(key, task(502L, "E1"));
        ReportExportJobCacheHelper.cache(key, task(503L, "E2"));
        List<Map<String, List<Integer>>> jobs = ReportExportJobCacheHelper.getJobInfoHashCodeList(key);
        assertEquals(3, jobs.size());
        // Tasks 501 and 502 carry the same data, so their lists are equal even though their log
        // ids differ. Task 503's entity E2 makes its list differ.
        assertEquals(jobs.get(0).get("501"), jobs.get(1).get("502"));
        assertTrue(!jobs.get(0).get("501").equals(jobs.get(2).get("503")));

        ReportExportJobCacheHelper.remove(key, task(501L, "E1"));
        jobs = ReportExportJobCacheHelper.getJobInfoHashCodeList(key);
        // After 501 is removed, the remaining entries keep their order of registration: 502, then
        // 503.
        assertEquals(Arrays.asList("502", "503"), Arrays.asList(jobs.get(0).keySet().iterator().next(), jobs.get(1).keySet().iterator().next()));

        // This request has log id 502 but no data, and after removing it two tasks are still
        // listed. So matching a log id alone does not remove a task.
        ReportExportJobCacheHelper.remove(key, new ReportExportTaskRequest(502L, Collections.emptyList()));
        assertEquals(2, ReportExportJobCacheHelper.getJobInfoHashCodeList(key).size());
        ReportExportJobCacheHelper.clear(key);
        assertTrue(ReportExportJobCacheHelper.getJobInfoHashCodeList(key).isEmpty());
    }
}

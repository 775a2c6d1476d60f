// Stands in for the platform's UserServiceHelper: users' main jobs, from t_bos_userposition.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DataStore;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    /** The user's main job: the position of the job that is not a part-time one. */
    public static String getUserMainJob(Long userId) {
        List<Map<String, Object>> rows = DataStore.select("select fposition from t_bos_userposition where fid = ? and fispartjob = false order by fseq", userId);
        return rows.isEmpty() ? "" : (String) rows.get(0).get("fposition");
    }

    public static Map<Long, String> getUserMainJob(List<Long> userIds) {
        Map<Long, String> jobs = new HashMap<>();
        for (Long userId : userIds) {
            jobs.put(userId, getUserMainJob(userId));
        }
        return jobs;
    }
}

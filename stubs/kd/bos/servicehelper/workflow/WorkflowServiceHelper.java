// Stands in for the platform's WorkflowServiceHelper: questions to the workflow engine (see WorkflowServiceImpl) about a record's process.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DataStore;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.service.impl.WorkflowServiceImpl;

public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    /** Business key → users with a pending task. */
    public static Map<String, List<Long>> getApproversMapByBusinessKeys(String[] businessKeys) {
        Map<String, List<Long>> map = new LinkedHashMap<>();
        for (String key : businessKeys) {
            for (Map<String, Object> t : DataStore.select("select fassigneeid from t_wf_task where fbusinesskey = ? order by fid", key)) {
                map.computeIfAbsent(key, k -> new ArrayList<>()).add((Long) t.get("fassigneeid"));
            }
        }
        return map;
    }

    public static Long getTaskIdByBusinessKeyAndUserId(String businessKey, Long userId) {
        List<Map<String, Object>> rows = DataStore.select("select fid from t_wf_task where fbusinesskey = ? and fassigneeid = ? order by fid", businessKey, userId);
        return rows.isEmpty() ? null : (Long) rows.get(0).get("fid");
    }

    /** The decisions in order, one group a node visit ("huiqian" when the node has several users), then the waiting tasks. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        List<IApprovalRecordGroup> groups = new ArrayList<>();
        ApprovalRecordGroup group = null;
        String node = null;
        for (Map<String, Object> c : DataStore.select("select c.*, u.fname from t_wf_hicomment c left join t_bos_user u on u.fid = c.fuserid"
                + " where c.fbusinesskey = ? order by c.ftime, c.fid", businessKey)) {
            String activity = (String) c.get("factivityid");
            if (group == null || !activity.equals(node) || "reject".equals(c.get("fdecisiontype"))) {
                group = new ApprovalRecordGroup((String) c.get("fdecisiontype"), groupType(activity));
                groups.add(group);
                node = activity;
            }
            group.getChildren().add(new ApprovalRecordItem(activity, (String) c.get("factivityname"), (Long) c.get("fuserid"), (String) c.get("fname"),
                    ((java.util.Date) c.get("ftime")).getTime(), (String) c.get("fdecisiontype"), (String) c.get("fmessage")));
        }
        List<Map<String, Object>> tasks = DataStore.select("select t.*, u.fname from t_wf_task t left join t_bos_user u on u.fid = t.fassigneeid"
                + " where t.fbusinesskey = ? order by t.fid", businessKey);
        if (!tasks.isEmpty()) {
            ApprovalRecordGroup wait = new ApprovalRecordGroup("wait", groupType((String) tasks.get(0).get("factivityid")));
            for (Map<String, Object> t : tasks) {
                wait.getChildren().add(new ApprovalRecordItem((String) t.get("factivityid"), (String) t.get("factivityname"), (Long) t.get("fassigneeid"),
                        (String) t.get("fname"), 0L, "wait", null));
            }
            groups.add(wait);
        }
        return groups;
    }

    public static void rejectToInnerNode(Long taskId, Long userId, String decision, String opinion, List<String> nodes, boolean sync, Map<String, Object> variables) {
        WorkflowServiceImpl.reject(taskId, userId, opinion, nodes.get(0));
    }

    private static String groupType(String activity) {
        Object users = DataStore.select("select count(*) c from t_wf_node where factivityid = ?", activity).get(0).get("c");
        return ((Number) users).intValue() > 1 ? "huiqian" : "";
    }
}

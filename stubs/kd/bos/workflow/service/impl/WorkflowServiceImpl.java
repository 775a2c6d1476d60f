// Stands in for the platform's workflow engine: processes from t_wf_node, pending tasks in t_wf_task, decisions in t_wf_hicomment.
package kd.bos.workflow.service.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.db.EntityMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;

public class WorkflowServiceImpl {
    /** The node a submit is recorded at. */
    public static final String START_NODE = "start";

    /** Starts the entity's process for a record, if the entity has one: the submit is recorded, the first node gets its tasks. */
    public static boolean start(String entity, String businessKey, long userId, String message) {
        List<Map<String, Object>> first = DataStore.select("select * from t_wf_node where fentitynumber = ? order by fseq limit 1", entity);
        if (first.isEmpty()) {
            return false;
        }
        DataStore.update("delete from t_wf_task where fbusinesskey = ?", businessKey);
        comment(businessKey, START_NODE, "提交", userId, "submit", message);
        createTasks(entity, businessKey, (String) first.get(0).get("factivityid"));
        FormView.print("workflow " + businessKey + ": started");
        return true;
    }

    /** Withdraws a running process: its tasks are dropped. */
    public static void abort(String businessKey) {
        DataStore.update("delete from t_wf_task where fbusinesskey = ?", businessKey);
    }

    public List<WFRejectNodesModel> getRejectNodes(Long taskId, String rejectOption) {
        Map<String, Object> task = task(taskId);
        List<WFRejectNodesModel> nodes = new ArrayList<>();
        if (task == null) {
            return nodes;
        }
        Set<String> passed = new LinkedHashSet<>();
        for (Map<String, Object> c : DataStore.select("select factivityid from t_wf_hicomment where fbusinesskey = ? order by ftime, fid", task.get("fbusinesskey"))) {
            passed.add((String) c.get("factivityid"));
        }
        passed.remove(task.get("factivityid"));
        passed.forEach(id -> nodes.add(new WFRejectNodesModel(id)));
        return nodes;
    }

    /** A user task offers agreeing and rejecting. */
    public List<WFDecisionOption> getApprovalDecisionOptions(Long taskId) {
        return task(taskId) == null ? new ArrayList<>() : Arrays.asList(new WFDecisionOption("Consent", "approve"), new WFDecisionOption("Reject", "reject"));
    }

    public void completeTask(String businessKey, String nodeId, Long userId, String decision, String opinion, boolean sync, Map<String, Object> variables) {
        List<Map<String, Object>> tasks = DataStore.select("select fid from t_wf_task where fbusinesskey = ? and factivityid = ? and fassigneeid = ?", businessKey, nodeId, userId);
        for (Map<String, Object> t : tasks) {
            Object target = variables == null ? null : variables.get("nextNodeId");
            if ("Reject".equalsIgnoreCase(decision) && target != null) {
                reject((Long) t.get("fid"), userId, opinion, target.toString());
            } else {
                agree((Long) t.get("fid"), userId, opinion);
            }
        }
    }

    public String batchAgreeTaskWithUserId(String taskIds, LocaleString opinion, Long userId) {
        int done = 0;
        for (String id : taskIds.split(",")) {
            if (!id.trim().isEmpty() && agree(Long.valueOf(id.trim()), userId, opinion == null ? null : opinion.toString())) {
                done++;
            }
        }
        return "agreed " + done;
    }

    /** The user agrees: when the node's last task is done the process goes to the next node, or ends and the record is audited. */
    public static boolean agree(Long taskId, Long userId, String opinion) {
        Map<String, Object> task = task(taskId);
        if (task == null || !userId.equals(task.get("fassigneeid"))) {
            return false;
        }
        String key = (String) task.get("fbusinesskey");
        String node = (String) task.get("factivityid");
        String entity = (String) task.get("fentitynumber");
        comment(key, node, (String) task.get("factivityname"), userId, "approve", opinion);
        DataStore.update("delete from t_wf_task where fid = ?", taskId);
        if (!DataStore.select("select 1 from t_wf_task where fbusinesskey = ? and factivityid = ?", key, node).isEmpty()) {
            return true;
        }
        List<Map<String, Object>> next = DataStore.select("select factivityid from t_wf_node where fentitynumber = ? and fseq >"
                + " (select max(fseq) from t_wf_node where fentitynumber = ? and factivityid = ?) order by fseq limit 1", entity, entity, node);
        if (next.isEmpty()) {
            DataStore.update("update " + EntityMeta.get(entity).table + " set fbillstatus = 'C' where fid = ?", Long.valueOf(key));
            FormView.print("workflow " + key + ": ended");
        } else {
            createTasks(entity, key, (String) next.get(0).get("factivityid"));
        }
        return true;
    }

    /** The user rejects to a node passed before: its users (who decided or submitted there) get the tasks. */
    public static void reject(Long taskId, Long userId, String opinion, String targetNode) {
        Map<String, Object> task = task(taskId);
        if (task == null) {
            return;
        }
        String key = (String) task.get("fbusinesskey");
        comment(key, (String) task.get("factivityid"), (String) task.get("factivityname"), userId, "reject", opinion);
        DataStore.update("delete from t_wf_task where fbusinesskey = ?", key);
        for (Map<String, Object> c : DataStore.select("select distinct fuserid, factivityname from t_wf_hicomment where fbusinesskey = ?"
                + " and factivityid = ? and fdecisiontype <> 'reject'", key, targetNode)) {
            DataStore.update("insert into t_wf_task values (?, ?, ?, ?, ?, ?)", DataStore.nextId(), task.get("fentitynumber"), key, targetNode,
                    c.get("factivityname"), c.get("fuserid"));
        }
        FormView.print("workflow " + key + ": rejected to " + targetNode);
    }

    public static Map<String, Object> task(Long taskId) {
        List<Map<String, Object>> rows = DataStore.select("select * from t_wf_task where fid = ?", taskId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void createTasks(String entity, String key, String node) {
        for (Map<String, Object> n : DataStore.select("select * from t_wf_node where fentitynumber = ? and factivityid = ?", entity, node)) {
            DataStore.update("insert into t_wf_task values (?, ?, ?, ?, ?, ?)", DataStore.nextId(), entity, key, node, n.get("factivityname"), n.get("fuserid"));
        }
    }

    private static void comment(String key, String node, String nodeName, Long userId, String decision, String message) {
        DataStore.update("insert into t_wf_hicomment values (?, ?, ?, ?, ?, ?, ?, ?)", DataStore.nextId(), key, node, nodeName, userId, decision, message,
                new Timestamp(System.currentTimeMillis()));
    }
}

/*
 * Serves approval pages and workflow node plugins for approval bills. It checks which reports in a
 * rejection are still open, saves report reject opinions and the bill's reject status, and adds
 * saved opinions to reject entries in the approval record. The saving and reading methods are
 * linked by time: all rows from one rejection share one timestamp, and getApproveRecordMessage
 * pairs opinions with a record when their times are within one second.
 */
package kd.epm.eb.mservice;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.common.approveBill.Entity.RejectOpinionRecord;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 审批单工作流服务：供审批页面及工作流节点插件调用
 */
public class WorkFlowBizService {

    /**
     * 审批前未处理完成的驳回报表：审核通过时校验单据所有报表，驳回时只校验驳回中的报表
     */
    public Set<String> getNotDealProcesses(long billId, String auditType) {
        ApproveUtils utils = ApproveUtils.getInstance();
        List<Long> processIds = new ArrayList<>(16);
        // processIds is filled by the call as an out list, alongside the in-reject bills it
        // returns.
        List<Long> inReject = utils.getInRejectApproveBills(Collections.singletonList(billId), processIds);
        // A copy, so the ids added for approval do not go into processIds.
        List<Long> checkIds = new ArrayList<>(processIds);
        // Any audit type other than "approve" checks only the ids gathered above.
        if ("approve".equals(auditType)) {
            checkIds.addAll(utils.getApproveRefReportProcessIds(inReject));
        }
        return utils.getNotAllDealProcesses(checkIds);
    }

    /**
     * 审批页面驳回时保存驳回意见；nextNodeValue 为“用户、用户、_and_节点”
     */
    public void saveRejectOpinions(long billId, String saveRejectInfo, String nextNodeValue) {
        if (saveRejectInfo == null || saveRejectInfo.isEmpty()) {
            return;
        }
        // The JSON holds mustreject and rejectopinion as JSON maps keyed by process id, and
        // relateBills as a JSON array of process ids.
        Map<String, String> info = SerializationUtils.fromJsonString(saveRejectInfo, HashMap.class);
        Map<String, String> mustReject = parse(info.get("mustreject"));
        Map<String, String> opinions = parse(info.get("rejectopinion"));
        List<Object> processIds = info.get("relateBills") == null ? new ArrayList<>() : SerializationUtils.fromJsonString(info.get("relateBills"), ArrayList.class);
        String nodeValue = "";
        if (nextNodeValue != null) {
            // Example: "u1、u2、_and_n1" splits into "u1、u2、" and "n1", the users become "u1_u2_",
            // the last character is cut, and nodeValue is "n1#u1_u2".
            String[] split = nextNodeValue.split("_and_");
            String users = split[0].trim().replaceAll("、", "_");
            // Without an _and_ part the node value stays empty; with no users it is the node
            // alone.
            nodeValue = split.length < 2 ? "" : split[1] + (users.isEmpty() ? "" : "#" + users.substring(0, users.length() - 1));
        }
        Long userId = UserUtils.getUserId();
        // Finds the current user's task on this bill to get the node the rejection is made from.
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(String.valueOf(billId), userId);
        String curNodeId = ApproveUtils.getInstance().getCurNodeId(taskId);
        // One timestamp for every row, which getApproveRecordMessage uses to match opinions to
        // this rejection.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        List<Object[]> params = new ArrayList<>(16);
        for (Object processId : processIds) {
            String key = String.valueOf(processId);
            // The must-reject flag becomes "1" only for the string "true", and a process with no
            // opinion gets an empty one.
            params.add(new Object[]{DB.genGlobalLongId(), ConvertUtils.toLong(processId), "true".equals(mustReject.get(key)) ? "1" : "0",
                    opinions.getOrDefault(key, ""), curNodeId, nodeValue, "0", userId, now, "0", "1"});
        }
        if (!params.isEmpty()) {
            ApproveUtils.getInstance().saveRejectOpinion(params);
        }
        // The bill's reject status is saved even when no report rows were written.
        ApproveUtils.getInstance().saveApproveBillRejectStatus(Collections.singletonList(new Object[]{DB.genGlobalLongId(), billId, "1", 0L, userId, now}));
    }

    /**
     * 审批记录显示的信息：驳回记录附上同一时间保存的报表驳回意见
     */
    public String getApproveRecordMessage(IApprovalRecordItem item) {
        String message = item.getMessage() == null ? "" : item.getMessage();
        // Only reject entries get opinions added; all others return the message, with null as
        // empty.
        if (!"reject".equals(item.getDecisionType())) {
            return message;
        }
        List<String> texts = new ArrayList<>(16);
        Date time = new Date(item.getFormatTime());
        // Loads the opinions for every process this user ever left one on, then narrows them by
        // time below.
        Map<Long, List<RejectOpinionRecord>> records = ApproveUtils.getInstance().getApproveRejectOpinions(processIdsOf(item), true);
        records.values().forEach(list -> list.forEach(r -> {
            // Example: a record at 5000 ms and an opinion at 5700 ms differ by 700, which is
            // within 1000, so the opinion is shown.
            if (item.getUserId().equals(r.getUserId()) && Math.abs(r.getTime().getTime() - time.getTime()) <= 1000
                    && r.getOpinion() != null && !r.getOpinion().isEmpty()) {
                texts.add(r.getOpinion());
            }
        }));
        // Example: message "back" with opinions a and b gives "back（a；b）".
        return texts.isEmpty() ? message : message + "（" + String.join("；", texts) + "）";
    }

    /**
     * 节点通知时，驳回到的节点记录单据的驳回状态
     */
    public void rejectRecord(AgentExecution execution) {
        // Writes a status only when the execution carries a nextNodeId variable.
        if (execution.getVariable("nextNodeId") == null) {
            return;
        }
        // The business key is the bill id.
        ApproveUtils.getInstance().saveApproveBillRejectStatus(Collections.singletonList(new Object[]{DB.genGlobalLongId(),
                ConvertUtils.toLong(execution.getBusinessKey()), "1", 0L, execution.getCurrentUserId(), new Timestamp(System.currentTimeMillis())}));
    }

    private Set<Long> processIdsOf(IApprovalRecordItem item) {
        // A set, so a process with many opinions is queried once.
        Set<Long> ids = new java.util.HashSet<>(16);
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.servicehelper.QueryServiceHelper.query("eb_rejectopinion", "processid",
                new kd.bos.orm.query.QFilter("userid", "=", item.getUserId()).toArray())) {
            ids.add(row.getLong("processid"));
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> parse(String json) {
        // A null string gives an empty map, so lookups on it return null rather than failing.
        return json == null ? new HashMap<>() : SerializationUtils.fromJsonString(json, HashMap.class);
    }
}

/*
 * Data access for approval bills and their report processes. It maps bills to processes and
 * templates, snapshots approval descriptions at submit, and stores and resolves reject opinions
 * and reject statuses. It also reads local approval records and asks the workflow service for
 * approvers, nodes and pending tasks. Writes are direct SQL on the epm route, the batch inserts
 * taking parameter arrays in the column order written in each method's comment. Reads mix ORM
 * queries with raw SQL rows, which rows() turns into maps keyed by lower-case column names. Reject
 * status rows use '1' for in reject and '0' for handled. Reject opinions carry validity and
 * deal-status flags that several methods filter on.
 */
package kd.epm.eb.business.approvetype;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.epm.eb.common.approveBill.Entity.LocalApproveRecord;
import kd.epm.eb.common.approveBill.Entity.RejectOpinionRecord;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.ParamTreeTypeEnum;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;

/**
 * 审批单工具：审批单与报表流程的关联、驳回意见与驳回状态、本地审核记录、审批参数
 */
public class ApproveUtils {

    private static final ApproveUtils instance = new ApproveUtils();

    /**
     * A single route shared by every raw SQL call in this class.
     */
    private static final DBRoute EPM = DBRoute.of("epm");

    public static ApproveUtils getInstance() {
        return instance;
    }

    /**
     * 审批参数（预算编制的审批参数节点）
     */
    public boolean getApproveParam(Long modelId, String key) {
        // Accepts a Boolean true or any value whose string form is exactly "true". A missing key
        // gives null, whose string "null" makes the result false.
        Object value = ControlParamsSettingUtil.getParamMap(modelId, ParamTreeTypeEnum.BGM_APPROVE.getCode()).get(key);
        return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value));
    }

    /**
     * 单据 → 下一审批人名称
     */
    public Map<String, String> getNextAuditor(List<String> billIds) {
        Map<String, String> names = new HashMap<>(16);
        // For each bill the workflow returns, the approver ids are turned into names ordered by
        // user id and joined with commas. Bills with no entry from the workflow are absent from
        // the map. This runs one user query per bill.
        WorkflowServiceHelper.getApproversMapByBusinessKeys(billIds.toArray(new String[0])).forEach((billId, userIds) -> {
            List<String> userNames = new ArrayList<>(16);
            for (DynamicObject user : QueryServiceHelper.query("bos_user", "name", new QFilter("id", "in", userIds).toArray(), "id")) {
                userNames.add(user.getString("name"));
            }
            names.put(billId, String.join(",", userNames));
        });
        return names;
    }

    /**
     * 提交后留存各报表当前的审批说明
     */
    public void saveSubmitInfos(Set<Long> billIds) {
        // Copies each process's current description, the type '0' record, into a new type '1'
        // record stamped with one shared submit time. A process without a description gets an
        // empty string.
        Set<Long> processIds = getApproveRefReportProcessIds(billIds);
        Map<Long, String> descMap = getApproveDescMap(processIds);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Long processId : processIds) {
            DB.execute(EPM, "insert into t_eb_approveinforecord (fid, frelateid, ftype, fsubmittime, fapproveinfo) values (?, ?, '1', ?, ?)",
                    new Object[]{DB.genGlobalLongId(), processId, now, descMap.getOrDefault(processId, "")});
        }
    }

    public Set<Long> getApproveRefReportProcessIds(Collection<Long> billIds) {
        // Keeps the query's id order and drops repeated process ids.
        return new LinkedHashSet<>(getApproveRefReportProcessInfo(new ArrayList<>(billIds)).keySet());
    }

    /**
     * 单据的报表流程 → 模板
     */
    public Map<Long, Long> getApproveRefReportProcessInfo(List<Long> billIds) {
        return processTemplates(new QFilter("approvebill", "in", billIds));
    }

    /**
     * 报表流程 → 模板
     */
    public Map<Long, Long> getProcessRefTemplateInfo(List<Long> processIds) {
        return processTemplates(new QFilter("id", "in", processIds));
    }

    /**
     * Process id to template id, in ascending process id order because of the sort on "id".
     */
    private Map<Long, Long> processTemplates(QFilter filter) {
        Map<Long, Long> map = new LinkedHashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_reportprocess", "id, template", filter.toArray(), "id")) {
            map.put(row.getLong("id"), row.getLong("template"));
        }
        return map;
    }

    /**
     * 驳回中的单据；按报表驳回的报表流程加入 outProcessIds
     */
    public List<Long> getInRejectApproveBills(Collection<Long> billIds, Collection<Long> outProcessIds) {
        Set<Long> bills = new LinkedHashSet<>(16);
        // Only statuses still in reject ('1') for the given bills are read.
        SqlBuilder sql = new SqlBuilder().append("select fbillid, fprocessid from t_eb_approvebillrejectstatus where fstatus = '1' and ");
        sql.appendIn("fbillid", billIds.toArray());
        for (Map<String, Object> row : rows(sql)) {
            // A bill with several in-reject rows is listed once, in first-seen order.
            bills.add((Long) row.get("fbillid"));
            Long processId = (Long) row.get("fprocessid");
            // A process id of 0 or null marks a whole-bill reject, so only report-level rejects
            // reach outProcessIds. The contains check avoids adding a process twice. The caller
            // must pass a modifiable collection.
            if (processId != null && processId != 0L && !outProcessIds.contains(processId)) {
                outProcessIds.add(processId);
            }
        }
        return new ArrayList<>(bills);
    }

    /**
     * 单据及报表的驳回状态、驳回意见置为已处理
     */
    public void updateRejectBillStatus(Collection<Long> billIds, Collection<Long> processIds) {
        // Each update runs only for a non-empty collection, so no statement is built with an empty
        // IN list.
        if (!billIds.isEmpty()) {
            DB.execute(EPM, new SqlBuilder().append("update t_eb_approvebillrejectstatus set fstatus = '0' where ").appendIn("fbillid", billIds.toArray()));
        }
        if (!processIds.isEmpty()) {
            DB.execute(EPM, new SqlBuilder().append("update t_eb_rejectopinion set fdealstatus = '1' where ").appendIn("fprocessid", processIds.toArray()));
        }
    }

    public void updateRejectStatusByProcessIds(Set<Long> processIds) {
        // Unlike updateRejectBillStatus, the statuses are reset by process rather than by bill,
        // together with the opinions of the same processes.
        DB.execute(EPM, new SqlBuilder().append("update t_eb_approvebillrejectstatus set fstatus = '0' where ").appendIn("fprocessid", processIds.toArray()));
        DB.execute(EPM, new SqlBuilder().append("update t_eb_rejectopinion set fdealstatus = '1' where ").appendIn("fprocessid", processIds.toArray()));
    }

    /**
     * 必须驳回且驳回后尚未修改的报表（模板名称）
     */
    public Set<String> getNotAllDealProcesses(Collection<Long> processIds) {
        Set<String> names = new LinkedHashSet<>(16);
        if (processIds.isEmpty()) {
            return names;
        }
        // A report is listed when it has a valid, unhandled must-reject opinion and has not been
        // modified since that opinion was created. With an opinion at 10:00, a report modified at
        // 09:00 or never is listed, and one modified at 11:00 is not. Names come from the
        // template.
        SqlBuilder sql = new SqlBuilder().append("select distinct t.fname from t_eb_rejectopinion o join t_eb_reportprocess p on p.fid = o.fprocessid"
                + " join t_eb_templateentity t on t.fid = p.ftemplate where o.fmustreject = '1' and o.fdealstatus = '0' and o.fisvalid = '1'"
                + " and (p.fmodifydate is null or p.fmodifydate < o.fcreatetime) and ");
        sql.appendIn("o.fprocessid", processIds.toArray());
        rows(sql).forEach(row -> names.add((String) row.get("fname")));
        return names;
    }

    /**
     * 单据中驳回中的报表 → 状态文字
     */
    public Map<Long, String> getProcessRejectStatusByApprove(List<Long> billIds) {
        Map<Long, String> map = new HashMap<>(16);
        List<Long> processIds = new ArrayList<>(16);
        // Called only for its side output. The returned bill list is discarded, and whole-bill
        // rejects produce no map entry.
        getInRejectApproveBills(billIds, processIds);
        processIds.forEach(id -> map.put(id, ResManager.loadKDString("已驳回", "ApproveUtils_0", "epm-eb-formplugin")));
        return map;
    }

    /**
     * 当前用户审批后本节点仍有待办，即处于会审节点
     */
    public boolean isJoinAuditNode(Long billId) {
        // The node of the current user's last non-waiting record, in the order the workflow
        // returns them, is taken as the node the user just handled. If the user has no such record
        // the result is false.
        String lastNode = null;
        for (IApprovalRecordGroup group : WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(billId))) {
            for (IApprovalRecordItem item : group.getChildren()) {
                if (!"wait".equals(group.getGroupDecisionType()) && UserUtils.getUserId().equals(item.getUserId())) {
                    lastNode = item.getActivityId();
                }
            }
        }
        return lastNode != null && isJoinAuditNode(billId, lastNode);
    }

    /**
     * 节点上仍有他人的待办，即会审节点
     */
    public boolean isJoinAuditNode(Long billId, String curNodeId) {
        // True as soon as any waiting group holds an item on curNodeId.
        for (IApprovalRecordGroup group : WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(billId))) {
            if ("wait".equals(group.getGroupDecisionType())) {
                for (IApprovalRecordItem item : group.getChildren()) {
                    if (item.getActivityId().equals(curNodeId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void deleteApproveBillReadRecord(List<Long> billIds) {
        DB.execute(EPM, new SqlBuilder().append("delete from t_eb_approvebillread where ").appendIn("fbillid", billIds.toArray()));
    }

    /**
     * 报表当前的审批说明
     */
    public Map<Long, String> getApproveDescMap(Set<Long> processIds) {
        Map<Long, String> map = new HashMap<>(16);
        // Type '0' rows hold the current description, while type '1' rows are the submit snapshots
        // written by saveSubmitInfos. If a process has several type '0' rows, the one with the
        // highest id wins.
        QFilter filter = new QFilter("relateid", "in", processIds).and("type", "=", "0");
        for (DynamicObject row : QueryServiceHelper.query("eb_approveinforecord", "relateid, approveinfo", filter.toArray(), "id")) {
            map.put(row.getLong("relateid"), row.getString("approveinfo"));
        }
        return map;
    }

    public void deleteRefApproveDesc(List<Long> processIds) {
        DB.execute(EPM, new SqlBuilder().append("delete from t_eb_approveinforecord where ftype = '0' and ").appendIn("frelateid", processIds.toArray()));
    }

    /**
     * 驳回意见：{id, 报表流程, 必须驳回, 意见, 当前节点, 驳回节点, 处理状态, 用户, 时间, 暂存, 有效}
     */
    public void saveRejectOpinion(List<Object[]> params) {
        // Each array must have 11 values in the column order of the insert, matching the order
        // listed in the comment above.
        DB.executeBatch(EPM, "insert into t_eb_rejectopinion (fid, fprocessid, fmustreject, fopinion, fcurnodeid, frejectnode, fdealstatus, fuserid,"
                + " fcreatetime, fistemp, fisvalid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", params);
    }

    /**
     * 会审节点暂存的驳回意见：{id, 报表流程, 必须驳回, 意见, 当前节点, 驳回节点, 用户, 时间}
     */
    public void saveTmpRejectOpinion(List<Object[]> params) {
        DB.executeBatch(EPM, "insert into t_eb_rejectopiniontmp (fid, fprocessid, fmustreject, fopinion, fcurnodeid, frejectnode, fuserid, fcreatetime)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?)", params);
    }

    /**
     * 本地审核记录：{id, 报表流程, 类型, 意见, 时间, 用户, 主职}
     */
    public void saveLocalApproveOpinion(List<Object[]> params) {
        DB.executeBatch(EPM, "insert into t_eb_localapproverecord (fid, fprocessid, ftype, fopinion, fapprovetime, fuserid, fmainjob)"
                + " values (?, ?, ?, ?, ?, ?, ?)", params);
    }

    /**
     * 审批单驳回状态：{id, 单据, 状态, 报表流程（0 为整单）, 用户, 时间}
     */
    public void saveApproveBillRejectStatus(List<Object[]> params) {
        // A process id of 0 marks a reject of the whole bill. getInRejectApproveBills relies on
        // this to tell bill-level from report-level rejects.
        DB.executeBatch(EPM, "insert into t_eb_approvebillrejectstatus (fid, fbillid, fstatus, fprocessid, fuserid, fcreatetime) values (?, ?, ?, ?, ?, ?)", params);
    }

    public String getCurNodeId(Long taskId) {
        DynamicObject task = QueryServiceHelper.queryOne("wf_task", "activityid", new QFilter("id", "=", taskId).toArray());
        // An unknown task gives an empty string, not null.
        return task == null ? "" : task.getString("activityid");
    }

    /**
     * 提交节点：审批记录中提交所在的节点
     */
    public String getSubmitNodeId(List<IApprovalRecordGroup> records) {
        // The first submit group that has at least one item decides. Null when the records contain
        // no such group.
        for (IApprovalRecordGroup group : records) {
            if ("submit".equals(group.getGroupDecisionType()) && !group.getChildren().isEmpty()) {
                return group.getChildren().get(0).getActivityId();
            }
        }
        return null;
    }

    /**
     * 按维度（体系、组织、期间、版本、数据类型、模板）找报表流程所在的审批单
     */
    public Map<Long, Long> getProcessRefApproveBillIdsByDim(Set<Long> processIds) {
        // One bill query per process, matching model, organization, period, version, data type and
        // an entry with the process's template. If several bills match, the one with the highest
        // id is kept. Processes with no match are absent from the map.
        Map<Long, Long> map = new HashMap<>(16);
        for (DynamicObject p : QueryServiceHelper.query("eb_reportprocess", "id, model, entity, year, version, datatype, template",
                new QFilter("id", "in", processIds).toArray())) {
            QFilter filter = new QFilter("modelid", "=", p.getLong("model")).and("eborgid", "=", p.getLong("entity"))
                    .and("dim_period", "=", p.getLong("year")).and("dim_version", "=", p.getLong("version"))
                    .and("dim_datatype", "=", p.getLong("datatype")).and("entryentity.tempid", "=", p.getLong("template"));
            for (DynamicObject bill : QueryServiceHelper.query("eb_approvebill", "id", filter.toArray(), "id")) {
                map.put(p.getLong("id"), bill.getLong("id"));
            }
        }
        return map;
    }

    public String getCurProcessStatus(Long processId) {
        DynamicObject p = QueryServiceHelper.queryOne("eb_reportprocess", "status", new QFilter("id", "=", processId).toArray());
        return p == null ? "" : p.getString("status");
    }

    /**
     * 单据未进入工作流（无审批记录），即本地审核
     */
    public boolean notInWorkFlow(long billId, String status) {
        // The status argument is not read. A bill id of 0 counts as not in workflow without
        // calling the workflow service.
        return billId == 0L || WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(billId)).isEmpty();
    }

    /**
     * 报表的有效驳回意见；按报表驳回的意见与同一时间的报表驳回状态对应
     */
    public Map<Long, List<RejectOpinionRecord>> getApproveRejectOpinions(Set<Long> processIds, boolean inWorkflow) {
        Map<Long, List<RejectOpinionRecord>> map = new HashMap<>(16);
        // onreport counts reject status rows of the same process with exactly the same create
        // time. A count above 0 marks a report-level reject, which relies on the opinion and the
        // status being written with one timestamp.
        SqlBuilder sql = new SqlBuilder().append("select o.*, (select count(*) from t_eb_approvebillrejectstatus s where s.fprocessid = o.fprocessid"
                + " and s.fcreatetime = o.fcreatetime) onreport from t_eb_rejectopinion o where o.fisvalid = '1' and ");
        sql.appendIn("o.fprocessid", processIds.toArray());
        for (Map<String, Object> row : rows(sql)) {
            String nodeId = (String) row.get("fcurnodeid");
            // Outside workflow, opinions recorded on a workflow node are skipped, leaving only
            // those without a node.
            if (!inWorkflow && nodeId != null && !nodeId.isEmpty()) {
                continue;
            }
            map.computeIfAbsent((Long) row.get("fprocessid"), k -> new ArrayList<>(16)).add(new RejectOpinionRecord(
                    ((Number) row.get("onreport")).intValue() > 0, (Date) row.get("fcreatetime"), (Long) row.get("fuserid"), nodeId, (String) row.get("fopinion")));
        }
        return map;
    }

    public List<LocalApproveRecord> getLocalApproveRecords(Set<Long> processIds) {
        List<LocalApproveRecord> records = new ArrayList<>(16);
        // The left join keeps records whose user no longer exists, with a null name. Ordering by
        // time then id makes records with equal times come out in a stable order.
        SqlBuilder sql = new SqlBuilder().append("select r.*, u.fname from t_eb_localapproverecord r left join t_bos_user u on u.fid = r.fuserid where ");
        sql.appendIn("r.fprocessid", processIds.toArray()).append(" order by r.fapprovetime, r.fid");
        for (Map<String, Object> row : rows(sql)) {
            records.add(new LocalApproveRecord((Date) row.get("fapprovetime"), (Long) row.get("fuserid"), (String) row.get("fname"),
                    (String) row.get("fmainjob"), (String) row.get("fopinion"), (String) row.get("ftype")));
        }
        return records;
    }

    /**
     * 报表流程及同一审批单中同一模板的其他组织的报表流程（随上级组织一同提交）
     */
    public Set<Long> getProcessRefReportProcessInfoWithAllEntity(List<Long> processIds) {
        // Starts with the given ids in order, then adds every process on the same bill with the
        // same template. A process with no bill (0) adds only itself.
        Set<Long> all = new LinkedHashSet<>(processIds);
        for (DynamicObject p : QueryServiceHelper.query("eb_reportprocess", "approvebill, template", new QFilter("id", "in", processIds).toArray())) {
            if (p.getLong("approvebill") != 0L) {
                QFilter same = new QFilter("approvebill", "=", p.getLong("approvebill")).and("template", "=", p.getLong("template"));
                QueryServiceHelper.query("eb_reportprocess", "id", same.toArray(), "id").forEach(r -> all.add(r.getLong("id")));
            }
        }
        return all;
    }

    /**
     * 反审核后原驳回意见不再属于当前审批实例
     */
    public void updateRejectOpinionInstance(Set<Long> processIds) {
        // Invalid opinions ('0') are ignored by getNotAllDealProcesses, getApproveRejectOpinions
        // and getProcessRejectStatus.
        DB.execute(EPM, new SqlBuilder().append("update t_eb_rejectopinion set fisvalid = '0' where ").appendIn("fprocessid", processIds.toArray()));
    }

    public Long getProcessRefApproveBillId(long processId) {
        // 0 when the process is not found.
        return getProcessRefApproveBillIds(java.util.Collections.singleton(processId)).getOrDefault(processId, 0L);
    }

    /**
     * 报表流程 → 所在审批单（无则 0）
     */
    public Map<Long, Long> getProcessRefApproveBillIds(Set<Long> processIds) {
        Map<Long, Long> map = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_reportprocess", "id, approvebill", new QFilter("id", "in", processIds).toArray())) {
            map.put(row.getLong("id"), row.getLong("approvebill"));
        }
        return map;
    }

    /**
     * 报表的驳回状态：驳回节点是否为提交节点、是否按报表驳回、当前用户是否为驳回到的处理人
     */
    public RejectStatus getProcessRejectStatus(Long processId, Long billId) {
        QFilter statusFilter = new QFilter("billid", "=", billId).and("processid", "=", processId).and("status", "=", "1");
        // onReport is true when an in-reject status row exists for exactly this bill and process.
        boolean onReport = QueryServiceHelper.exists("eb_approvebillrejectstatus", statusFilter.toArray());
        QFilter opinionFilter = new QFilter("processid", "=", processId).and("dealstatus", "=", "0").and("isvalid", "=", "1");
        DynamicObject opinion = null;
        // Sorted by ascending create time, so the loop leaves the latest valid, unhandled opinion
        // in opinion.
        for (DynamicObject row : QueryServiceHelper.query("eb_rejectopinion", "rejectnode, createtime", opinionFilter.toArray(), "createtime")) {
            opinion = row;
        }
        // rejectnode is split on "#": node id first, then user ids joined by "_". For
        // "n1#100_200", node[0] is "n1" and the users are 100 and 200. With no opinion the array
        // is {""}, so curDeal is false.
        String[] node = opinion == null || opinion.getString("rejectnode") == null ? new String[]{""} : opinion.getString("rejectnode").split("#");
        String submitNode = getSubmitNodeId(WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(billId)));
        boolean curDeal = node.length > 1 && java.util.Arrays.asList(node[1].split("_")).contains(String.valueOf(UserUtils.getUserId()));
        // The first flag is true only when the reject node equals the submit node. A null submit
        // node always gives false.
        return new RejectStatus(node[0].equals(submitNode), onReport, curDeal);
    }

    /**
     * 报表模板名称，withNumber 时带编码
     */
    public Set<String> getTempNameNumberByProcessIds(Set<Long> processIds, boolean withNumber) {
        Set<String> names = new LinkedHashSet<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_reportprocess", "template.name as name, template.number as number",
                new QFilter("id", "in", processIds).toArray(), "id")) {
            // With withNumber the form is "name(number)". The set keeps one entry per distinct
            // text, so processes sharing a template give one name.
            names.add(withNumber ? row.getString("name") + "(" + row.getString("number") + ")" : row.getString("name"));
        }
        return names;
    }

    /**
     * 是否定义了审批单扩展类
     */
    public boolean isExtClassExist() {
        try {
            // Presence is checked by loading the class on every call.
            Class.forName("kd.epm.eb.ext.approvebill.ApproveBillExtPlugin");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 从已办页面进入：单据不在审批中，或当前用户在该单据上已无待办
     */
    public boolean isFromHasDealPage(IFormView view, String billStatus) {
        // Any status other than "B" counts as coming from the done page without asking the
        // workflow.
        if (!"B".equals(billStatus)) {
            return true;
        }
        Object billId = view.getModel().getDataEntity().getPkValue();
        // A null task id means the current user has no pending task on the bill.
        return WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(String.valueOf(billId), UserUtils.getUserId()) == null;
    }

    private static List<Map<String, Object>> rows(SqlBuilder sql) {
        List<Map<String, Object>> rows = new ArrayList<>(16);
        // Field names are lower-cased so that callers can read columns such as "fbillid" whatever
        // case the database reports.
        try (kd.bos.algo.DataSet ds = DB.queryDataSet("approveUtils", EPM, sql)) {
            for (kd.bos.algo.Row row : ds) {
                Map<String, Object> map = new HashMap<>(16);
                for (String field : ds.getRowMeta().getFieldNames()) {
                    map.put(field.toLowerCase(), row.get(field));
                }
                rows.add(map);
            }
        }
        return rows;
    }
}

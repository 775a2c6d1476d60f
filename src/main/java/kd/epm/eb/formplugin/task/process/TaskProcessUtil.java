/*
 * Gathers the report processes behind task monitoring. getSelTaskPackage loads the chosen task
 * packages. getRefTaskProcessInfoByPackage keeps the packages of the wanted business model, loads
 * their tasks, then the reports of those tasks, then the task processes that give executor and
 * supervisor ids. checkMatchStatus tests each result against a monitoring status, and the
 * remaining helpers pass user ids on to entry rows and to the reminder form.
 */
package kd.epm.eb.formplugin.task.process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.task.process.pojo.TaskInfo;
import kd.epm.eb.formplugin.task.process.pojo.TaskPackage;
import kd.epm.eb.formplugin.task.process.pojo.TaskProcess;
import kd.epm.eb.formplugin.task.process.pojo.TaskProcessFilterInfo;
import kd.epm.eb.formplugin.task.process.pojo.TaskStatus;

/**
 * 任务过程工具：按任务包取各任务在各组织上的报表及其状态，供任务监控使用
 */
public class TaskProcessUtil {

    /**
     * 所选任务包，按编码排序
     */
    public static Map<Long, TaskPackage> getSelTaskPackage(Collection<Long> taskPackageIds) {
        // The linked map keeps the query's order by number.
        Map<Long, TaskPackage> packages = new LinkedHashMap<>(16);
        // Null or empty ids return an empty map without querying.
        if (taskPackageIds == null || taskPackageIds.isEmpty()) {
            return packages;
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_tasklist", "id,name,bizmodel",
                new QFilter("id", "in", taskPackageIds).toArray(), "number")) {
            packages.put(row.getLong("id"), new TaskPackage(row.getLong("id"), row.getString("name"), row.getLong("bizmodel")));
        }
        return packages;
    }

    /**
     * 任务包（业务模型为 bizModelId 的，0 为不限）下各任务已下达的报表：按任务包、任务顺序、组织、模板排列；
     * loadExecutors、loadWatchers 时带出任务过程的执行人、负责人
     */
    public static List<TaskProcess> getRefTaskProcessInfoByPackage(Map<Long, TaskPackage> taskPackages, Long modelId, Long bizModelId,
                                                                   TaskProcessFilterInfo filterInfo, boolean loadExecutors, boolean loadWatchers) {
        List<TaskProcess> result = new ArrayList<>(16);
        List<Long> packageIds = new ArrayList<>(taskPackages.size());
        taskPackages.forEach((id, pkg) -> {
            // When IDUtils.isNull holds for the business model id, every package is kept;
            // otherwise only packages of that model are kept.
            if (IDUtils.isNull(bizModelId) || bizModelId.equals(pkg.getBizModelId())) {
                packageIds.add(id);
            }
        });
        if (packageIds.isEmpty()) {
            return result;
        }
        // Tasks are inserted package by package in taskseq order, and this insertion order later
        // fixes the order of the result.
        Map<Long, TaskInfo> tasks = new LinkedHashMap<>(16);
        for (Long packageId : packageIds) {
            for (DynamicObject row : QueryServiceHelper.query("eb_task", "id,name,enddate", new QFilter[]{
                    new QFilter("tasklist", "=", packageId), new QFilter("model", "=", modelId)}, "taskseq")) {
                tasks.put(row.getLong("id"), new TaskInfo(row.getLong("id"), row.getString("name"), taskPackages.get(packageId),
                        row.getDate("enddate")));
            }
        }
        // With no tasks, the report query is skipped.
        if (tasks.isEmpty()) {
            return result;
        }
        DynamicObjectCollection reports = QueryServiceHelper.query("eb_reportprocess", "task,entity,template,status,modifydate,taskprocess",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("task", "in", tasks.keySet())}, "entity,template");
        // Task process ids are gathered in a set so that each one is loaded only once.
        Set<Long> taskProcessIds = new TreeSet<>();
        reports.forEach(row -> taskProcessIds.add(row.getLong("taskprocess")));
        Map<Object, DynamicObject> taskProcesses = BusinessDataServiceHelper.loadFromCache("eb_taskprocess", "id,executors,supervisors",
                new QFilter("id", "in", taskProcessIds).toArray());
        Map<Long, List<TaskProcess>> byTask = new HashMap<>(16);
        for (DynamicObject row : reports) {
            TaskProcess process = new TaskProcess(tasks.get(row.getLong("task")), row.getLong("entity"), row.getLong("template"),
                    getState(row.getString("status")), row.get("modifydate") != null);
            DynamicObject taskProcess = taskProcesses.get(row.getLong("taskprocess"));
            // Executors and supervisors are filled only when requested and only when the task
            // process was found; otherwise their lists stay null.
            if (taskProcess != null && loadExecutors) {
                process.setExecUsersId(getUserIds(taskProcess.getDynamicObjectCollection("executors")));
            }
            if (taskProcess != null && loadWatchers) {
                process.setWatchUsersId(getUserIds(taskProcess.getDynamicObjectCollection("supervisors")));
            }
            byTask.computeIfAbsent(row.getLong("task"), k -> new ArrayList<>(16)).add(process);
        }
        // Walks the tasks in insertion order, so the result is grouped by package and then
        // taskseq; tasks without reports add nothing. For tasks T1 and T2 with reports only on T2,
        // the result holds only T2's reports.
        tasks.keySet().forEach(taskId -> result.addAll(byTask.getOrDefault(taskId, new ArrayList<>(0))));
        return result;
    }

    private static BgTaskStateEnum getState(String number) {
        for (BgTaskStateEnum state : BgTaskStateEnum.values()) {
            if (state.getNumber().equals(number)) {
                return state;
            }
        }
        // A status with no matching enum number falls back to INCOMPLETE.
        return BgTaskStateEnum.INCOMPLETE;
    }

    private static List<Long> getUserIds(DynamicObjectCollection users) {
        List<Long> ids = new ArrayList<>(users.size());
        // Reads the id column of each row of the multi-value user field.
        users.forEach(user -> ids.add(user.getLong("fbasedataid_id")));
        return ids;
    }

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * 报表是否属于要看的状态：未启动为未编制过的未开始报表，填报中为编制过未提交的，提交为审批中，审批完成为已审批，
     * 未完成为未审批完成（非已审批、只读），逾期为任务已过截止日期仍未提交
     */
    public static boolean checkMatchStatus(TaskProcess process, Date nowDate, TaskStatus targetStatus) {
        BgTaskStateEnum state = process.getState();
        // An INCOMPLETE report with a modification date matches STARTTING and INCOMPLETE but not
        // NOSTART.
        switch (targetStatus) {
            case NOSTART:
                return state == BgTaskStateEnum.INCOMPLETE && !process.isEdited();
            case STARTTING:
                return state == BgTaskStateEnum.INCOMPLETE && process.isEdited();
            case COMMITED:
                return state == BgTaskStateEnum.UNDERWAY;
            case AUDITED:
                return state == BgTaskStateEnum.COMPLETED;
            case READONLY:
                return state == BgTaskStateEnum.READONLY;
            case INCOMPLETE:
                return state != BgTaskStateEnum.COMPLETED && state != BgTaskStateEnum.READONLY;
            case OVERDUE:
                Date endDate = process.getTaskInfo().getEndDate();
                // Overdue needs an end date strictly before now, so a task without an end date
                // never matches.
                return state == BgTaskStateEnum.INCOMPLETE && endDate != null && endDate.before(nowDate);
            // Any other target status accepts every report.
            default:
                return true;
        }
    }

    /**
     * 用户 id 填入分录行的多选用户字段；users 中没有的略过
     */
    public static void fillMultiBaseData(DynamicObject row, String field, Collection<Long> userIds, Map<Object, DynamicObject> users) {
        // Null ids leave the row untouched.
        if (userIds == null) {
            return;
        }
        DynamicObjectCollection values = row.getDynamicObjectCollection(field);
        for (Long userId : userIds) {
            DynamicObject user = users.get(userId);
            if (user != null) {
                // Each user found becomes a new entry in the multi-value field; entries already
                // there are kept.
                values.addNew().set("fbasedataid", user);
            }
        }
    }

    /**
     * 打开消息提醒界面，参数为序列化后的执行人 id 集合
     */
    public static void openMessageAndSet(Set<Long> userIds, IFormView view) {
        // The ids become strings in a sorted set before being serialized to Base64 for the form
        // parameter.
        Set<String> executorIds = new TreeSet<>();
        userIds.forEach(id -> executorIds.add(String.valueOf(id)));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("eb_taskmessageremin");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(Boolean.TRUE);
        parameter.setCustomParam("executorid", SerializationUtils.serializeToBase64(executorIds));
        view.showForm(parameter);
    }
}

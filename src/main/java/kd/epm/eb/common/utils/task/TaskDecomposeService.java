/*
 * Manages the rows produced when a decomposed task is dispatched to organizations, and removes
 * them when the dispatch is cancelled. buildTaskDecomposeRecord turns a decomposition row into a
 * TaskDecomposeRecord. distributionTaskProcess uses such records, keyed by task and org, to create
 * or update one task process per template and to add a dispatch record. Cancelling works by long
 * number. checkBeforeCancelDecomposeDispatch can block when a report process has moved past
 * incomplete, and returns one report process request per org and template. deleteTaskProcess and
 * deleteTaskDecomposeDispatchRecord then remove rows whose long number starts with any given
 * prefix. updateTaskProcessSupervisors rewrites supervisors on existing task processes.
 */
package kd.epm.eb.common.utils.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.task.TaskDecomposeStatus;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.task.TaskDecomposeRecord;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 任务分解服务：下达生成任务过程与下达记录，取消下达时删除；长编码为分解的组织路径，其下各级一并处理
 */
public class TaskDecomposeService {

    private static final String DECOMPOSE = "eb_taskdecompose_entity";
    private static final String TASK_PROCESS = "eb_taskprocess";
    private static final String RECORD = "eb_taskdecomposerecord";

    private static final TaskDecomposeService INSTANCE = new TaskDecomposeService();

    public static TaskDecomposeService getInstance() {
        return INSTANCE;
    }

    /**
     * 长编码在 longNumbers 之下（含本身）的已下达分解所对应的报表流程请求（任务的每个模板一条）；
     * checkStatus 时已有报表流程不是未开始的，不允许继续
     */
    public List<BaseRptProcessRequest> checkBeforeCancelDecomposeDispatch(long taskId, Set<String> longNumbers, Long modelId, boolean checkStatus) {
        // Only decompositions of this model and task in the decomposed status are considered;
        // others contribute no requests.
        DynamicObjectCollection decomposes = QueryServiceHelper.query(DECOMPOSE, "org,org.name as orgname,longnumber", new QFilter[]{
                new QFilter("model", "=", modelId), new QFilter("task", "=", taskId), new QFilter("status", "=", TaskDecomposeStatus.DECOMPOSED.getValue())});
        // One row per template entry of the task. The same list is reused for every matching org.
        DynamicObjectCollection templates = QueryServiceHelper.query("eb_task", "templateentry.template as template",
                new QFilter("id", "=", taskId).toArray());
        List<BaseRptProcessRequest> requests = new ArrayList<>();
        for (DynamicObject decompose : decomposes) {
            if (!under(decompose.getString("longnumber"), longNumbers)) {
                continue;
            }
            Long orgId = decompose.getLong("org");
            // With checkStatus, one report process of the org in any status other than incomplete
            // aborts the whole call. The error names the org, and no request is returned.
            if (checkStatus && QueryServiceHelper.exists("eb_reportprocess", new QFilter[]{new QFilter("model", "=", modelId),
                    new QFilter("task", "=", taskId), new QFilter("entity", "=", orgId),
                    new QFilter("status", "!=", BgTaskStateEnum.INCOMPLETE.getNumber())})) {
                throw new KDBizException(ResManager.loadResFormat("组织【%1】的报表已开始审批，不能取消下达。", "TaskDecomposeService_0", "epm-eb-formplugin",
                        decompose.getString("orgname")));
            }
            for (DynamicObject template : templates) {
                // Template entries with no template are skipped.
                if (template.get("template") != null) {
                    // Requests are made per org and template, so 2 orgs and 3 templates give 6
                    // requests.
                    requests.add(new BaseRptProcessRequest(taskId, orgId, template.getLong("template")));
                }
            }
        }
        return requests;
    }

    public void deleteTaskProcess(long taskId, Set<String> longNumbers, Long modelId) {
        deleteUnder(TASK_PROCESS, taskId, longNumbers, modelId);
    }

    public void deleteTaskDecomposeDispatchRecord(long taskId, Set<String> longNumbers, Long modelId) {
        deleteUnder(RECORD, taskId, longNumbers, modelId);
    }

    private static void deleteUnder(String entity, long taskId, Set<String> longNumbers, Long modelId) {
        List<Object> ids = new ArrayList<>();
        // All rows of the model and task are loaded, then filtered by prefix in memory.
        for (DynamicObject row : QueryServiceHelper.query(entity, "id,longnumber", new QFilter[]{new QFilter("model", "=", modelId), new QFilter("task", "=", taskId)})) {
            if (under(row.getString("longnumber"), longNumbers)) {
                ids.add(row.get("id"));
            }
        }
        // When no row matches, nothing is deleted and no delete with an empty in list is issued.
        if (!ids.isEmpty()) {
            DeleteServiceHelper.delete(entity, new QFilter("id", "in", ids).toArray());
        }
    }

    /**
     * A plain string prefix test. Long number 001!002 is under 001 and also under itself. A null
     * long number or null prefix never matches, and an empty prefix set matches nothing.
     */
    private static boolean under(String longNumber, Collection<String> longNumbers) {
        for (String parent : longNumbers) {
            if (longNumber != null && parent != null && longNumber.startsWith(parent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 由任务分解记录生成下达记录；组织须仍在体系的组织维度中
     */
    public TaskDecomposeRecord buildTaskDecomposeRecord(DynamicObject decompose, IModelCacheHelper modelCacheHelper) {
        long orgId = decompose.getLong("org.id");
        Long viewId = decompose.getLong("orgview.id");
        // The org must resolve in the entity dimension for the decomposition's org view, or an
        // error stops the dispatch.
        Member member = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), viewId, orgId);
        if (member == null) {
            throw new KDBizException(ResManager.loadKDString("下达的组织已不存在。", "TaskDecomposeService_1", "epm-eb-formplugin"));
        }
        return new TaskDecomposeRecord(decompose.getLong("task.id"), orgId, viewId, decompose.getString("longnumber"),
                ids(decompose.getDynamicObjectCollection("executors")), ids(decompose.getDynamicObjectCollection("supervisors")));
    }

    /**
     * Reads user ids from a multi-select collection's fbasedataid column, skipping empty rows and
     * collapsing duplicates.
     */
    private static Set<Long> ids(DynamicObjectCollection rows) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : rows) {
            if (row.get("fbasedataid") != null) {
                ids.add(row.getLong("fbasedataid"));
            }
        }
        return ids;
    }

    /**
     * 为每个任务、组织、任务的模板生成任务过程（已有则更新执行人与负责人），并记下下达记录
     */
    public void distributionTaskProcess(Long modelId, List<Long> taskIds, List<Long> orgIds, Map<String, TaskDecomposeRecord> records) {
        for (Long taskId : taskIds) {
            // Template entries and their sequence are read once per task and reused for every org.
            DynamicObjectCollection templates = QueryServiceHelper.query("eb_task", "templateentry.template as template,templateentry.seq as seq",
                    new QFilter("id", "=", taskId).toArray());
            for (Long orgId : orgIds) {
                // The key is task id, underscore, org id, e.g. 100_200 for task 100 and org 200. A
                // pair without a record gets neither task processes nor a dispatch record.
                TaskDecomposeRecord record = records.get(taskId + "_" + orgId);
                if (record == null) {
                    continue;
                }
                List<DynamicObject> processes = new ArrayList<>();
                for (DynamicObject template : templates) {
                    if (template.get("template") == null) {
                        continue;
                    }
                    // An existing process for the same model, task, org and template is reused, so
                    // a repeated dispatch updates it instead of adding a second one.
                    DynamicObject process = BusinessDataServiceHelper.loadSingle(TASK_PROCESS, "id,tempseq,entityview,longnumber,executors,supervisors", new QFilter[]{new QFilter("model", "=", modelId),
                            new QFilter("task", "=", taskId), new QFilter("org", "=", orgId), new QFilter("template", "=", template.getLong("template"))});
                    if (process == null) {
                        process = BusinessDataServiceHelper.newDynamicObject(TASK_PROCESS);
                        process.set("model", modelId);
                        process.set("task", taskId);
                        process.set("org", orgId);
                        process.set("template", template.getLong("template"));
                    }
                    // Sequence, view, long number, executors and supervisors are overwritten on
                    // both new and existing processes.
                    process.set("tempseq", template.getInt("seq"));
                    process.set("entityview", record.getOrgViewId());
                    process.set("longnumber", record.getLongNumber());
                    setUsers(process.getDynamicObjectCollection("executors"), record.getExecutorIds());
                    setUsers(process.getDynamicObjectCollection("supervisors"), record.getSupervisorIds());
                    processes.add(process);
                }
                // A new dispatch record is created on every call, even when all processes already
                // existed.
                DynamicObject dispatch = BusinessDataServiceHelper.newDynamicObject(RECORD);
                dispatch.set("model", modelId);
                dispatch.set("task", taskId);
                dispatch.set("org", orgId);
                dispatch.set("longnumber", record.getLongNumber());
                dispatch.set("dispatcher", UserUtils.getUserId());
                dispatch.set("dispatchdate", new Date());
                processes.add(dispatch);
                // The processes and the dispatch record for one task and org are saved together in
                // one call.
                SaveServiceHelper.save(processes.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * 已下达组织的负责人改变后，同步到任务过程
     */
    public void updateTaskProcessSupervisors(Set<Long> taskIds, Map<Long, Set<Long>> orgSupervisors) {
        // An empty map returns early, so no load runs with an empty org list.
        if (orgSupervisors.isEmpty()) {
            return;
        }
        DynamicObject[] processes = BusinessDataServiceHelper.load(TASK_PROCESS, "id,org,supervisors",
                new QFilter[]{new QFilter("task", "in", taskIds), new QFilter("org", "in", orgSupervisors.keySet())});
        for (DynamicObject process : processes) {
            // Each loaded process belongs to an org among the map's keys, so the lookup finds that
            // org's supervisor set.
            setUsers(process.getDynamicObjectCollection("supervisors"), orgSupervisors.get(process.getLong("org.id")));
        }
        SaveServiceHelper.save(processes);
    }

    private static void setUsers(DynamicObjectCollection rows, Set<Long> userIds) {
        // The collection is cleared first, so it ends up holding exactly the given users. userIds
        // must not be null.
        rows.clear();
        for (Long userId : userIds) {
            rows.addNew().set("fbasedataid", userId);
        }
    }
}

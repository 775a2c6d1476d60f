/*
 * Carries one task transfer row. Only the organization id, task id and task package name are
 * stored; every other getter runs its own query by those ids on each call and returns null when
 * the row is missing. The task state is derived from the report processes of the task on that
 * organization.
 */
package kd.epm.eb.formplugin.task.dto;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;

/**
 * 任务转交信息：组织、任务、任务包；任务及组织的名称、任务状态、期间及起止日期按 id 读取
 */
public class TaskTransferDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long orgId;
    private long taskId;
    /**
     * Set by the caller and not read from the task.
     */
    private String taskPackageName;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getTaskPackageName() {
        return taskPackageName;
    }

    public void setTaskPackageName(String taskPackageName) {
        this.taskPackageName = taskPackageName;
    }

    public Long getTaskPackageId() {
        // Each of these getters queries again, so repeated calls repeat the query.
        DynamicObject task = QueryServiceHelper.queryOne("eb_task", "tasklist", new kd.bos.orm.query.QFilter("id", "=", taskId).toArray());
        return task == null ? null : task.getLong("tasklist");
    }

    public String getTaskName() {
        DynamicObject task = QueryServiceHelper.queryOne("eb_task", "name", new kd.bos.orm.query.QFilter("id", "=", taskId).toArray());
        return task == null ? null : task.getString("name");
    }

    public String getOrgName() {
        DynamicObject org = QueryServiceHelper.queryOne("epm_entitymembertree", "name", new kd.bos.orm.query.QFilter("id", "=", orgId).toArray());
        return org == null ? null : org.getString("name");
    }

    /**
     * 任务状态：任务在该组织上各任务过程所挂报表中最靠前的状态（有未开始的为未开始，其次审批中、已审批、只读）；未下达时为空
     */
    public String getTaskStateCode() {
        BgTaskStateEnum state = getTaskState();
        return state == null ? null : state.getNumber();
    }

    public String getTaskStateName() {
        BgTaskStateEnum state = getTaskState();
        return state == null ? null : state.getName();
    }

    /**
     * Goes through every report of this task on this organization and keeps the state that comes
     * earliest in the enum's declaration order; with no reports the result is null.
     */
    private BgTaskStateEnum getTaskState() {
        BgTaskStateEnum taskState = null;
        for (DynamicObject report : QueryServiceHelper.query("eb_reportprocess", "status", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("taskprocess.task", "=", taskId), new kd.bos.orm.query.QFilter("taskprocess.org", "=", orgId)})) {
            // A status that matches no enum number counts as INCOMPLETE.
            BgTaskStateEnum state = BgTaskStateEnum.INCOMPLETE;
            for (BgTaskStateEnum value : BgTaskStateEnum.values()) {
                if (value.getNumber().equals(report.getString("status"))) {
                    state = value;
                }
            }
            // The first report seeds the result, and after that a lower ordinal replaces it. For
            // example, if one report maps to a state declared before another report's state, the
            // earlier one is kept.
            if (taskState == null || state.ordinal() < taskState.ordinal()) {
                taskState = state;
            }
        }
        return taskState;
    }

    /**
     * 任务所属任务列表的期间
     */
    public String getPeriodName() {
        // The period is reached through the task list's year field and then named from the period
        // tree; a missing task or period gives null.
        DynamicObject task = QueryServiceHelper.queryOne("eb_task", "tasklist.year as year", new kd.bos.orm.query.QFilter("id", "=", taskId).toArray());
        DynamicObject period = task == null ? null : QueryServiceHelper.queryOne("epm_periodmembertree", "name",
                new kd.bos.orm.query.QFilter("id", "=", task.getLong("year")).toArray());
        return period == null ? null : period.getString("name");
    }

    /**
     * Start date of the task, or null when the task is missing.
     */
    public Date getStartData() {
        DynamicObject task = QueryServiceHelper.queryOne("eb_task", "startdate", new kd.bos.orm.query.QFilter("id", "=", taskId).toArray());
        return task == null ? null : task.getDate("startdate");
    }

    public Date getEndDate() {
        DynamicObject task = QueryServiceHelper.queryOne("eb_task", "enddate", new kd.bos.orm.query.QFilter("id", "=", taskId).toArray());
        return task == null ? null : task.getDate("enddate");
    }
}

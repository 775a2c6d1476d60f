package kd.epm.eb.formplugin.task.dto;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务转交信息：组织、任务、任务包；任务及组织的名称按 id 读取
 */
public class TaskTransferDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long orgId;
    private long taskId;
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
     * 任务状态、期间及起止日期：任务分解转交时没有这些信息
     */
    public String getTaskStateCode() {
        return null;
    }

    public String getTaskStateName() {
        return null;
    }

    public String getPeriodName() {
        return null;
    }

    public Date getStartData() {
        return null;
    }

    public Date getEndDate() {
        return null;
    }
}

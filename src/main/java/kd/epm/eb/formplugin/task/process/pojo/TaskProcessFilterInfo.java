/*
 * Carries the task monitoring filter, holding the chosen task package ids and the status to show,
 * as two plain read-write properties.
 */
package kd.epm.eb.formplugin.task.process.pojo;

import java.util.List;

/**
 * 任务监控的过滤条件：所选任务包及要看的状态（JSON 传入）
 */
public class TaskProcessFilterInfo {
    /**
     * Stays null until set; nothing here replaces a missing list with an empty one.
     */
    private List<Long> taskPackageIds;
    /**
     * Defaults to ALL, so a filter whose status is never set asks for every status.
     */
    private TaskStatus targetStatus = TaskStatus.ALL;

    public List<Long> getTaskPackageIds() {
        return taskPackageIds;
    }

    public void setTaskPackageIds(List<Long> taskPackageIds) {
        this.taskPackageIds = taskPackageIds;
    }

    public TaskStatus getTargetStatus() {
        return targetStatus;
    }

    public void setTargetStatus(TaskStatus targetStatus) {
        this.targetStatus = targetStatus;
    }
}

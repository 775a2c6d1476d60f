/*
 * Immutable holder for one task decomposition record: the task, the organization it was sent to,
 * the organization view, the long number, and the ids of executors and supervisors.
 */
package kd.epm.eb.common.task;

import java.util.Set;

/**
 * 任务分解下达记录：下达到的组织及其执行人、负责人
 */
public class TaskDecomposeRecord {

    private final Long taskId;
    private final Long orgId;
    private final Long orgViewId;
    private final String longNumber;
    /**
     * Both sets are stored as given, without a copy; the fields are final, but the set contents
     * can still be changed by whoever holds them.
     */
    private final Set<Long> executorIds;
    private final Set<Long> supervisorIds;

    public TaskDecomposeRecord(Long taskId, Long orgId, Long orgViewId, String longNumber, Set<Long> executorIds, Set<Long> supervisorIds) {
        this.taskId = taskId;
        this.orgId = orgId;
        this.orgViewId = orgViewId;
        this.longNumber = longNumber;
        this.executorIds = executorIds;
        this.supervisorIds = supervisorIds;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getOrgViewId() {
        return orgViewId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public Set<Long> getExecutorIds() {
        return executorIds;
    }

    public Set<Long> getSupervisorIds() {
        return supervisorIds;
    }
}

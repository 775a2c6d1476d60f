/*
 * Holds one report of a task process for monitoring. Task, organization, template, state and the
 * edited flag are fixed when it is built. Executor and supervisor ids are set afterwards and stay
 * null unless they are loaded.
 */
package kd.epm.eb.formplugin.task.process.pojo;

import java.util.Collection;

import kd.epm.eb.common.enums.BgTaskStateEnum;

/**
 * 任务过程中的一张报表：任务、组织、模板、报表状态，及任务过程的执行人与负责人（监督人）
 */
public class TaskProcess {
    private final TaskInfo taskInfo;
    private final Long orgId;
    private final Long tempId;
    private final BgTaskStateEnum state;
    /**
     * True when the report row had a modification date; for INCOMPLETE reports it separates not
     * started from in progress.
     */
    private final boolean edited;
    private Collection<Long> execUsersId;
    private Collection<Long> watchUsersId;

    public TaskProcess(TaskInfo taskInfo, Long orgId, Long tempId, BgTaskStateEnum state, boolean edited) {
        this.taskInfo = taskInfo;
        this.orgId = orgId;
        this.tempId = tempId;
        this.state = state;
        this.edited = edited;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getTempId() {
        return tempId;
    }

    public BgTaskStateEnum getState() {
        return state;
    }

    /**
     * 报表是否已编制过（有修改时间）
     */
    public boolean isEdited() {
        return edited;
    }

    /**
     * 状态名称
     */
    public String getStatus() {
        // TaskProcessUtil always passes a state when it builds these, so for its results this call
        // has a state to read.
        return state.getName();
    }

    public Collection<Long> getExecUsersId() {
        return execUsersId;
    }

    public void setExecUsersId(Collection<Long> execUsersId) {
        this.execUsersId = execUsersId;
    }

    public Collection<Long> getWatchUsersId() {
        return watchUsersId;
    }

    public void setWatchUsersId(Collection<Long> watchUsersId) {
        this.watchUsersId = watchUsersId;
    }
}

/*
 * Immutable view of one task, with its id, name, owning package and end date; TaskProcessUtil
 * builds it from a task query row.
 */
package kd.epm.eb.formplugin.task.process.pojo;

import java.util.Date;

/**
 * 任务（eb_task）：名称、所属任务包及截止日期
 */
public class TaskInfo {
    private final Long id;
    private final String name;
    private final TaskPackage taskPackage;
    /**
     * May be null, and then the overdue check never matches this task.
     */
    private final Date endDate;

    public TaskInfo(Long id, String name, TaskPackage taskPackage, Date endDate) {
        this.id = id;
        this.name = name;
        this.taskPackage = taskPackage;
        this.endDate = endDate;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TaskPackage getTaskPackage() {
        return taskPackage;
    }

    public Date getEndDate() {
        return endDate;
    }
}

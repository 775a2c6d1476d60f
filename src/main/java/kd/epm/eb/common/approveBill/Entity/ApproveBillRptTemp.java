/*
 * Immutable, serializable description of one report submitted for approval: process, template,
 * organization, task, task process and status are fixed at construction.
 */
package kd.epm.eb.common.approveBill.Entity;

import java.io.Serializable;

/**
 * 提交审批的一张报表：报表流程、模板、组织、任务、任务过程及报表状态
 */
public class ApproveBillRptTemp implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long processId;
    private final Long templateId;
    private final Long entityId;
    private final Long taskId;
    private final Long taskProcessId;
    private final String status;

    /**
     * All six values are stored as given. The ids may be null, and status is kept as raw text.
     */
    public ApproveBillRptTemp(Long processId, Long templateId, Long entityId, Long taskId, Long taskProcessId, String status) {
        this.processId = processId;
        this.templateId = templateId;
        this.entityId = entityId;
        this.taskId = taskId;
        this.taskProcessId = taskProcessId;
        this.status = status;
    }

    public Long getProcessId() {
        return processId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Long getTaskProcessId() {
        return taskProcessId;
    }

    public String getStatus() {
        return status;
    }
}

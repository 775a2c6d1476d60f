package kd.epm.eb.common.reportprocess.entity.request;

/**
 * 报表流程请求：任务、组织、报表模板确定一条报表流程
 */
public class BaseRptProcessRequest {

    private final Long taskId;
    private final Long entityId;
    private final Long templateId;

    public BaseRptProcessRequest(Long taskId, Long entityId, Long templateId) {
        this.taskId = taskId;
        this.entityId = entityId;
        this.templateId = templateId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Long getTemplateId() {
        return templateId;
    }
}

/*
 * Carries query conditions for report processes in one of two shapes. One shape is model, view,
 * year, data type, version and template-organization pairs; the other is a task, an organization
 * and a template. Each constructor fills only its own fields.
 */
package kd.epm.eb.common.reportprocess.entity.request;

import java.util.List;

import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;

/**
 * 报表流程查询条件：体系、组织视图、期间、数据类型、版本及模板与组织
 */
public class BaseRptProcessRequest {
    private Long modelId;
    /**
     * These primitive ids read 0 when the task constructor is used.
     */
    private long orgViewId;
    private long yearId;
    private long dataTypeId;
    private long versionId;
    private List<TemplateEntityDto> templateEntities;

    public BaseRptProcessRequest(Long modelId, long orgViewId, long yearId, long dataTypeId, long versionId, List<TemplateEntityDto> templateEntities) {
        this.modelId = modelId;
        this.orgViewId = orgViewId;
        this.yearId = yearId;
        this.dataTypeId = dataTypeId;
        this.versionId = versionId;
        this.templateEntities = templateEntities;
    }

    public Long getModelId() {
        return modelId;
    }

    public long getOrgViewId() {
        return orgViewId;
    }

    public long getYearId() {
        return yearId;
    }

    public long getDataTypeId() {
        return dataTypeId;
    }

    public long getVersionId() {
        return versionId;
    }

    public List<TemplateEntityDto> getTemplateEntities() {
        return templateEntities;
    }


    /**
     * Set only by the task constructor; the other constructor leaves them null.
     */
    private Long taskId;
    private Long entityId;
    private Long templateId;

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

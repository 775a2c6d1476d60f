package kd.epm.eb.common.reportprocess.entity.dto;

/**
 * 模板与组织
 */
public class TemplateEntityDto {
    private final long templateId;
    private final Long entityId;

    public TemplateEntityDto(long templateId, Long entityId) {
        this.templateId = templateId;
        this.entityId = entityId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public Long getEntityId() {
        return entityId;
    }
}

/*
 * Pairs a template with an organization and an optional range so the pair can serve as a map or
 * set key.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.util.Objects;

/**
 * 模板与组织，及组织的范围（RangeEnum 值，无范围时为空）；按三者相等
 */
public class TemplateEntityDto {
    private final long templateId;
    private final Long entityId;
    private final Integer entityRange;

    public TemplateEntityDto(long templateId, Long entityId) {
        this(templateId, entityId, null);
    }

    /**
     * templateId is unboxed into a long field, so a null value throws NullPointerException.
     */
    public TemplateEntityDto(Long templateId, Long entityId, Integer entityRange) {
        this.templateId = templateId;
        this.entityId = entityId;
        this.entityRange = entityRange;
    }

    public long getTemplateId() {
        return templateId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Integer getEntityRange() {
        return entityRange;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TemplateEntityDto)) {
            return false;
        }
        TemplateEntityDto other = (TemplateEntityDto) o;
        // The range takes part in equality: (1, 2) equals (1, 2, null) but not (1, 2, 0). hashCode
        // uses the same three fields, so equal objects hash alike.
        return templateId == other.templateId && Objects.equals(entityId, other.entityId) && Objects.equals(entityRange, other.entityRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(templateId, entityId, entityRange);
    }
}

/*
 * Holds one report process by its keys (model, template, organization, year, data type and
 * version), plus a view id and a template number that are set later.
 */
package kd.epm.eb.common.reportprocess.entity.domain;

/**
 * 报表流程：体系、模板、组织、期间、数据类型、版本下的一张报表
 */
public class ReportProcess {
    private final Long id;
    private final Long modelId;
    private final Long templateId;
    private final Long entityId;
    private final Long yearId;
    private final Long dataTypeId;
    private final Long versionId;
    private String templateNumber;
    /**
     * Null until set.
     */
    private Long entityViewId;

    public ReportProcess(Long id, Long modelId, Long templateId, Long entityId, Long yearId, Long dataTypeId, Long versionId) {
        this.id = id;
        this.modelId = modelId;
        this.templateId = templateId;
        this.entityId = entityId;
        this.yearId = yearId;
        this.dataTypeId = dataTypeId;
        this.versionId = versionId;
    }

    public Long getId() {
        return id;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public Long getEntityId() {
        return entityId;
    }

    /**
     * 组织所在视图
     */
    public Long getEntityViewId() {
        return entityViewId;
    }

    public void setEntityViewId(Long entityViewId) {
        this.entityViewId = entityViewId;
    }

    /**
     * 期间（年度）
     */
    public Long getPeriodId() {
        // Returns the year id; there is no separate period field.
        return yearId;
    }

    public Long getDataTypeId() {
        return dataTypeId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    /**
     * 组合键：体系#模板#组织#期间#数据类型#版本
     */
    public String getCombinationKey() {
        // For example, ids 1 to 6 give "1#2#3#4#5#6", and a null id appears as "null".
        return modelId + "#" + templateId + "#" + entityId + "#" + yearId + "#" + dataTypeId + "#" + versionId;
    }
}

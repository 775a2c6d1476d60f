package kd.epm.eb.common.reportprocess.entity.request;

import java.util.List;

import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;

/**
 * 报表流程查询条件：体系、组织视图、期间、数据类型、版本及模板与组织
 */
public class BaseRptProcessRequest {
    private final Long modelId;
    private final long orgViewId;
    private final long yearId;
    private final long dataTypeId;
    private final long versionId;
    private final List<TemplateEntityDto> templateEntities;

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
}

/*
 * Serializable holder for a template's id, business model, dataset id and variable base. The id
 * and varBase have no setters, so in this code only the three-argument constructor sets them.
 * bizModel and datasetID also have setters. The no-argument constructor leaves all four null.
 */
package kd.epm.eb.spread.template;

import java.io.Serializable;

/**
 * 模板基本信息：模板 id、所属业务模型、数据集及变量基准
 */
public class TemplateBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long bizModel;
    private Long datasetID;
    private String varBase;

    public TemplateBaseInfo() {
    }

    /**
     * Leaves bizModel null. Call setBizModel afterwards when it is needed.
     */
    public TemplateBaseInfo(Long id, Long datasetID, String varBase) {
        this.id = id;
        this.datasetID = datasetID;
        this.varBase = varBase;
    }

    public Long getId() {
        return id;
    }

    public Long getBizModel() {
        return bizModel;
    }

    public void setBizModel(Long bizModel) {
        this.bizModel = bizModel;
    }

    public Long getDatasetID() {
        return datasetID;
    }

    public void setDatasetID(Long datasetID) {
        this.datasetID = datasetID;
    }

    public String getVarBase() {
        return varBase;
    }
}

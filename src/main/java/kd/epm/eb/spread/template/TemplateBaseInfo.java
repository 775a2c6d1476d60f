package kd.epm.eb.spread.template;

import java.io.Serializable;

/**
 * 模板基本信息：所属业务模型及数据集
 */
public class TemplateBaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long bizModel;
    private Long datasetID;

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
}

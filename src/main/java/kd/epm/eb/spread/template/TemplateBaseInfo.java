package kd.epm.eb.spread.template;

import java.io.Serializable;

/**
 * 模板基本信息：模板 id、数据集及变量基准
 */
public class TemplateBaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long id;
    private final Long datasetID;
    private final String varBase;

    public TemplateBaseInfo(Long id, Long datasetID, String varBase) {
        this.id = id;
        this.datasetID = datasetID;
        this.varBase = varBase;
    }

    public Long getId() {
        return id;
    }

    public Long getDatasetID() {
        return datasetID;
    }

    public String getVarBase() {
        return varBase;
    }
}

/*
 * Immutable snapshot of one variable value configuration: the constructor reads id, variable,
 * varnumber, dimension and variablejson from a DynamicObject once, and the getters return those
 * values unchanged.
 */
package kd.epm.eb.business.qinganalysis.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 体系下轻分析变量的取值配置；variableJson 为所选成员 [{id,name,number}]
 */
public class QingAnalysisDSVarModel {

    private final Long id;
    private final Long variableId;
    private final String varNumber;
    private final Long dimensionId;
    private final String variableJson;

    /**
     * The row must be loaded with all five property names read here. variableJson stays raw text
     * and is not parsed or checked in this class.
     */
    public QingAnalysisDSVarModel(DynamicObject row) {
        this.id = row.getLong("id");
        this.variableId = row.getLong("variable");
        this.varNumber = row.getString("varnumber");
        this.dimensionId = row.getLong("dimension");
        this.variableJson = row.getString("variablejson");
    }

    public Long getId() {
        return id;
    }

    public Long getVariableId() {
        return variableId;
    }

    public String getVarNumber() {
        return varNumber;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getVariableJson() {
        return variableJson;
    }
}

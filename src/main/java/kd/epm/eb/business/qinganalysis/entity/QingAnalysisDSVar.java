/*
 * Immutable holder for one variable id, built by QingAnalysisDSVarService from each query row.
 */
package kd.epm.eb.business.qinganalysis.entity;

/**
 * 轻分析数据集所定义的变量
 */
public class QingAnalysisDSVar {

    private final Long variableId;

    public QingAnalysisDSVar(Long variableId) {
        this.variableId = variableId;
    }

    public Long getVariableId() {
        return variableId;
    }
}

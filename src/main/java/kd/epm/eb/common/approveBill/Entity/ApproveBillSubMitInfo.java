/*
 * Serializable carrier for generating an approval bill. Period, version and data type are set
 * together through setPeriodVersionDataType, and the source id and report process type together
 * through setSource. The other fields have their own setters. The report list is stored as passed
 * and stays null until setRptTemps runs.
 */
package kd.epm.eb.common.approveBill.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * 生成审批单的信息：体系、业务模型、组织、期间、版本、数据类型、来源（任务列表或编制方案）及报表
 */
public class ApproveBillSubMitInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;
    private Long bizModelId;
    private Long orgId;
    private Long periodId;
    private Long versionId;
    private Long dataTypeId;
    private Long sourceId;
    private String rptProcessType;
    /**
     * Serialization succeeds only if the list passed in is itself serializable. ArrayList is, and
     * its ApproveBillRptTemp elements are too.
     */
    private List<ApproveBillRptTemp> rptTemps;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public Long getDataTypeId() {
        return dataTypeId;
    }

    /**
     * Overwrites all three values at once, so pass the current value for any one that should stay
     * unchanged.
     */
    public void setPeriodVersionDataType(Long periodId, Long versionId, Long dataTypeId) {
        this.periodId = periodId;
        this.versionId = versionId;
        this.dataTypeId = dataTypeId;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public String getRptProcessType() {
        return rptProcessType;
    }

    /**
     * Sets the source id and its report process type together, so the pair is always written by
     * the same call.
     */
    public void setSource(Long sourceId, String rptProcessType) {
        this.sourceId = sourceId;
        this.rptProcessType = rptProcessType;
    }

    public List<ApproveBillRptTemp> getRptTemps() {
        return rptTemps;
    }

    public void setRptTemps(List<ApproveBillRptTemp> rptTemps) {
        this.rptTemps = rptTemps;
    }
}

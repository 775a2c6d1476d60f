/*
 * Mutable bean for a scheme header and its template-to-organization assignment records. Every
 * field is set through setters, with nothing validated or derived. Object fields stay null and seq
 * stays 0 until a setter runs, so readers must handle unset values.
 */
package kd.epm.eb.business.reportscheme.entity;

import java.util.Date;
import java.util.List;

/**
 * 编制方案：方案头及其模板分配组织记录
 */
public class TebScheme {
    private Long id;
    private String number;
    private String name;
    /**
     * Free text. This class places no limit on its values.
     */
    private String applyscope;
    private Long bizRangeId;
    /**
     * A boxed Boolean, so an unset status reads as null rather than false, and unboxing it
     * directly would throw NullPointerException.
     */
    private Boolean status;
    private String description;
    private Long creatorId;
    /**
     * The Date objects passed to the setters are kept by reference, so changing them later changes
     * the values this bean reports.
     */
    private Date createTime;
    private Long modifierId;
    private Date modifyTime;
    /**
     * A primitive int, so an unset sequence reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    private int seq;
    private Long modelId;
    private Long orgViewId;
    /**
     * Null until setAllocateRecords runs. The getter returns the stored list itself, so changes
     * made through it alter this scheme.
     */
    private List<TebTemplateAssignOrg> allocateRecords;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplyscope() {
        return applyscope;
    }

    public void setApplyscope(String applyscope) {
        this.applyscope = applyscope;
    }

    public Long getBizRangeId() {
        return bizRangeId;
    }

    public void setBizRangeId(Long bizRangeId) {
        this.bizRangeId = bizRangeId;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getModifierId() {
        return modifierId;
    }

    public void setModifierId(Long modifierId) {
        this.modifierId = modifierId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getOrgViewId() {
        return orgViewId;
    }

    public void setOrgViewId(Long orgViewId) {
        this.orgViewId = orgViewId;
    }

    public List<TebTemplateAssignOrg> getAllocateRecords() {
        return allocateRecords;
    }

    public void setAllocateRecords(List<TebTemplateAssignOrg> allocateRecords) {
        this.allocateRecords = allocateRecords;
    }
}

/*
 * Mutable bean for one row of approval history: the node, the acting user, two operation type
 * codes, submit, approve and reject texts, and the record time, all set through setters with no
 * checks.
 */
package kd.epm.eb.common.approveBill.Entity;

import java.util.Date;

/**
 * 审批意见：审批记录中的一行
 */
public class ApproveOpinion {
    /**
     * Node id and name are set separately, so nothing here keeps them consistent.
     */
    private String nodeId;
    private String nodeName;
    /**
     * User id and user name are independent fields, and nothing here looks one up from the other.
     */
    private Long userId;
    private String userName;
    /**
     * opType and innerOpType are separate strings with no link enforced between them.
     */
    private String opType;
    private String innerOpType;
    private String submitDesc;
    private String approveOpinion;
    private String approveDesc;
    private String rejectOpinion;
    /**
     * The Date passed in is kept by reference, so changing it later changes this record's time.
     */
    private Date recordTime;
    /**
     * Defaults to false until setShowAdjust is called.
     */
    private boolean showAdjust;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getInnerOpType() {
        return innerOpType;
    }

    public void setInnerOpType(String innerOpType) {
        this.innerOpType = innerOpType;
    }

    public String getSubmitDesc() {
        return submitDesc;
    }

    public void setSubmitDesc(String submitDesc) {
        this.submitDesc = submitDesc;
    }

    public String getApproveOpinion() {
        return approveOpinion;
    }

    public void setApproveOpinion(String approveOpinion) {
        this.approveOpinion = approveOpinion;
    }

    public String getApproveDesc() {
        return approveDesc;
    }

    public void setApproveDesc(String approveDesc) {
        this.approveDesc = approveDesc;
    }

    public String getRejectOpinion() {
        return rejectOpinion;
    }

    public void setRejectOpinion(String rejectOpinion) {
        this.rejectOpinion = rejectOpinion;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public void setShowAdjust(boolean showAdjust) {
        this.showAdjust = showAdjust;
    }
}

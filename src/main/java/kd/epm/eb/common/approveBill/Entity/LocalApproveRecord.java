/*
 * Immutable local approval record holding time, user id and name, main job, opinion text and a
 * type code, all fixed at construction.
 */
package kd.epm.eb.common.approveBill.Entity;

import java.util.Date;

/**
 * 本地审核记录：type 0 驳回、1 审核通过、2 提交说明、3 审批说明
 */
public class LocalApproveRecord {
    private final Date approveTime;
    private final Long approveUser;
    private final String userName;
    private final String mainJob;
    private final String opinion;
    /**
     * Kept as a string, so compare it to "0" through "3" as text rather than as numbers.
     */
    private final String type;

    public LocalApproveRecord(Date approveTime, Long approveUser, String userName, String mainJob, String opinion, String type) {
        this.approveTime = approveTime;
        this.approveUser = approveUser;
        this.userName = userName;
        this.mainJob = mainJob;
        this.opinion = opinion;
        this.type = type;
    }

    public Date getApproveTime() {
        return approveTime;
    }

    public Long getApproveUser() {
        return approveUser;
    }

    public String getUserName() {
        return userName;
    }

    public String getMainJob() {
        return mainJob;
    }

    public String getOpinion() {
        return opinion;
    }

    public String getType() {
        return type;
    }
}

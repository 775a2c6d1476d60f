// Stands in for the platform's ApprovalRecordItem: one decision of the approval record, with the user's name.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class ApprovalRecordItem implements IApprovalRecordItem {
    private final String activityId;
    private final String activityName;
    private final Long userId;
    private final String assignee;
    private final long time;
    private final String decisionType;
    private String message;

    public ApprovalRecordItem(String activityId, String activityName, Long userId, String assignee, long time, String decisionType, String message) {
        this.activityId = activityId;
        this.activityName = activityName;
        this.userId = userId;
        this.assignee = assignee;
        this.time = time;
        this.decisionType = decisionType;
        this.message = message;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public Long getUserId() {
        return userId;
    }

    public String getAssignee() {
        return assignee;
    }

    public long getFormatTime() {
        return time;
    }

    public String getDecisionType() {
        return decisionType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserNameFormat() {
        return assignee;
    }
}

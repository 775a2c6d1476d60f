// Stands in for the platform's IApprovalRecordItem: one person's decision in a process's approval record.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {
    String getActivityId();

    String getActivityName();

    Long getUserId();

    String getAssignee();

    long getFormatTime();

    String getDecisionType();

    String getMessage();

    void setMessage(String message);
}
